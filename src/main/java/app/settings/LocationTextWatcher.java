/*
 * Re-checks the location save button after every edit of a coordinate field by passing both fields
 * to SettingsFragment.updateSaveButton; the other two callbacks do nothing.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class LocationTextWatcher implements TextWatcher {
    public final SettingsFragment settingsFragment;
    public final Button saveButton;
    public final EditText latText;
    public final EditText lngText;

    /**
     * It needs both fields because the button depends on whether latitude and longitude are filled
     * together, not only on the field being edited.
     */
    public LocationTextWatcher(SettingsFragment settingsFragment, Button saveButton, EditText latText, EditText lngText) {
        this.settingsFragment = settingsFragment;
        this.saveButton = saveButton;
        this.latText = latText;
        this.lngText = lngText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        SettingsFragment.updateSaveButton(settingsFragment, saveButton, latText, lngText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}

/*
 * Text watcher for the latitude and longitude fields. After every edit it asks
 * SettingsFragment.updateSaveButton to work out the save button's state from both fields.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * The type Validation Watcher
 */
public class ValidationWatcher implements TextWatcher
{
    /** The save Button. */
    public final Button saveButton;

    /** The ref to parent. */
    public final SettingsFragment owner;

    /**
     * The Latitude field.
     */
    public final EditText latitudeField;

    /**
     * The Longitude field.
     */
    public final EditText longitudeField;

    /**
     * Both fields are kept because updateSaveButton is given the pair, whichever one changed.
     */
    public ValidationWatcher(final SettingsFragment owner, final Button saveButton,
            final EditText latitudeField, final EditText longitudeField)
    {
        this.owner = owner;
        this.saveButton = saveButton;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
    }

    /**
     * Implementation of change events.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Runs once the new text is in the Editable, so updateSaveButton reads the final contents. The
     * two earlier callbacks do nothing.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        SettingsFragment.updateSaveButton(this.owner,
                this.saveButton, this.latitudeField, this.longitudeField);
    }
}

/*
 * Toggles the custom-location option and keeps it exclusive with device location. Checking it
 * turns device location off in both the UI and the preferences, and disables and hides the device
 * button. Whether checked or not, the custom flag is then saved, and the latitude field, longitude
 * field and apply button are enabled to match it.
 */
package app.settings;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class CustomLocationListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final CheckBox deviceLocationCheckBox;
    public final Button deviceLocationButton;
    public final EditText customLatitudeField;
    public final EditText customLongitudeField;
    public final Button customApplyButton;

    public CustomLocationListener(SettingsFragment fragment, CheckBox deviceLocationCheckBox, Button deviceLocationButton, EditText customLatitudeField, EditText customLongitudeField, Button customApplyButton) {
        this.fragment = fragment;
        this.deviceLocationCheckBox = deviceLocationCheckBox;
        this.deviceLocationButton = deviceLocationButton;
        this.customLatitudeField = customLatitudeField;
        this.customLongitudeField = customLongitudeField;
        this.customApplyButton = customApplyButton;
    }

    @Override
    public void onClick(View v) {
        final boolean checked = ((CheckBox) v).isChecked();
        // Unchecking does not turn device location back on, so both options can end up off.
        if (checked) {
            deviceLocationCheckBox.setChecked(false);
            fragment.trackSat.prefs.putBoolean("DEVICE_LOCATION_ENABLED_KEY", false);
            deviceLocationButton.setEnabled(false);
            deviceLocationButton.setVisibility(View.GONE);
        }
        // Saved after the device flag, so checking this box while device location was on leaves
        // device false and custom true.
        fragment.trackSat.prefs.putBoolean("CUSTOM_LOCATION_ENABLED_KEY", checked);
        customLatitudeField.setEnabled(checked);
        customLongitudeField.setEnabled(checked);
        customApplyButton.setEnabled(checked);
    }
}

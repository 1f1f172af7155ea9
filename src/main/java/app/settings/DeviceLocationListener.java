/*
 * Toggles the device-location option and keeps it exclusive with the custom location. Checking it
 * unchecks the custom box, saves the custom flag as false, and disables the latitude field,
 * longitude field and custom button. The device flag is then saved, and the device apply button is
 * enabled and shown only while the box is checked.
 */
package app.settings;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class DeviceLocationListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final CheckBox customLocationCheckBox;
    public final EditText customLatitudeField;
    public final EditText customLongitudeField;
    public final Button customLocationButton;
    public final Button deviceApplyButton;

    public DeviceLocationListener(SettingsFragment fragment, CheckBox customLocationCheckBox, EditText customLatitudeField, EditText customLongitudeField, Button customLocationButton, Button deviceApplyButton) {
        this.fragment = fragment;
        this.customLocationCheckBox = customLocationCheckBox;
        this.customLatitudeField = customLatitudeField;
        this.customLongitudeField = customLongitudeField;
        this.customLocationButton = customLocationButton;
        this.deviceApplyButton = deviceApplyButton;
    }

    @Override
    public void onClick(View v) {
        final boolean checked = ((CheckBox) v).isChecked();
        // The custom button is only disabled here, not hidden, unlike CustomLocationListener,
        // which hides the device button.
        if (checked) {
            customLocationCheckBox.setChecked(false);
            fragment.trackSat.prefs.putBoolean("CUSTOM_LOCATION_ENABLED_KEY", false);
            customLatitudeField.setEnabled(false);
            customLongitudeField.setEnabled(false);
            customLocationButton.setEnabled(false);
        }
        fragment.trackSat.prefs.putBoolean("DEVICE_LOCATION_ENABLED_KEY", checked);
        deviceApplyButton.setEnabled(checked);
        // Unchecking hides the apply button and leaves custom location off, so both options end up
        // disabled.
        deviceApplyButton.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}

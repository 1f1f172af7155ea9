/*
 * Click handler that saves custom coordinates typed into two fields. It parses both values and
 * rejects input where exactly one is zero. It then stores each value in the preferences, or null
 * when it is zero, and sets TrackSat.savedLocation. After that it hides the save button and the
 * keyboard and logs a screen event. A failure while saving shows a toast instead.
 */
package app.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.core.BitmapUtils;
import app.settings.orbit.model.GeoLocation;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.Locale;

/**
 * The type SaveLocationListener Button onClick Listener
 */
public class SaveLocationListener implements View.OnClickListener
{
    /** The ref to parent. */
    public final SettingsFragment owner;

    /** The save Button. */
    public final Button saveButton;

    /**
     * The Latitude field.
     */
    public final EditText latitudeField;

    /**
     * The Longitude field.
     */
    public final EditText longitudeField;

    public SaveLocationListener(final SettingsFragment owner,
            final EditText latitudeField,
            final EditText longitudeField, final Button saveButton)
    {
        this.owner = owner;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
        this.saveButton = saveButton;
    }

    @Override
    public void onClick(View view)
    {
        String lat = this.latitudeField.getText().toString();
        String lng = this.longitudeField.getText().toString();

        // Both fields are parsed with the same pattern and Locale.US, and a zero result counts as
        // an unset value below.
        double latitude = BitmapUtils.parseNumber(lat,
        "0.####", Locale.US);
        double longitude = BitmapUtils.parseNumber(lng,
        "0.####", Locale.US);

        // True only when exactly one value is zero. Latitude 45 with longitude 0 passes the first
        // test and the second, so the toast shows. When both are zero the check falls through and
        // the saved location is cleared.
        if((latitude == .0d || longitude == .0d)
                && (latitude != .0d || longitude != .0d))
        {
            Toast.makeText(this.owner.trackSat,
                    "Please se both values or delete both values.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        try
        {
            // Values are reduced with Java's %, which keeps the sign: a latitude of 95.5 is stored
            // as 5.5 and a longitude of -200 as -20.0.
            this.owner.trackSat
                    .prefs
                    .saveString("LOCATION_CUSTOM_LAT_KEY", latitude != .0d
                            ? Double.toString(latitude % 90) : null);

            this.owner.trackSat
                    .prefs
                    .saveString("LOCATION_CUSTOM_LNG_KEY",
                            longitude != .0d
                                    ? Double.toString(longitude % 180) : null);

            // Update location
            TrackSat.savedLocation = latitude != .0d && longitude != .0d
                    ? new GeoLocation(latitude % 90, longitude % 180, 0)
                    : null;

            // The button hides only after both preferences and savedLocation have been written. An
            // exception before that leaves the button visible and shows the error toast.
            this.saveButton.setVisibility(View.GONE);
            SettingsFragment.hideKeyboard(this.owner, this.latitudeField);
            SettingsFragment.hideKeyboard(this.owner, this.longitudeField);

            this.owner.trackSat.logScreenEvent(R.id.menu_item_settings,
                    "FRAGMENT_SETTINGS",
                    "custom-location-save",
                    "select_content",
                    "FragmentSettings",
                    "Settings");
        }
        catch(Exception e)
        {
            e.printStackTrace();

            Toast.makeText(this.owner.trackSat,
                    "Can't set your location, please try again later.",
                    Toast.LENGTH_LONG).show();
        }
    }
}

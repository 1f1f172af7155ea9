/*
 * Click handler that moves the app's location to the device's last known position. It asks the
 * owner's TrackSat tracker for the last location, hands a non-null result to updateLocation and
 * shows a long toast with the new coordinates.
 */
package app.settings;

import android.location.Location;
import android.view.View;
import android.widget.Toast;

import hr.renrivel.robertpetrovic.tracksat.R;

import java.util.Locale;

/**
 * The type CurrentLocationListener Button onClick Listener
 */
public class CurrentLocationListener implements View.OnClickListener
{
    /** The ref to parent. */
    public final SettingsFragment owner;

    public CurrentLocationListener(final SettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            final Location l = this.owner.trackSat
                    .locationTracker
                    .getLastLocation(false);

            // A null last location changes nothing and shows no toast.
            if(l != null)
            {
                this.owner.trackSat.updateLocation(l);

                // Each coordinate is rounded to three decimals in the device locale, so a latitude
                // of 45.81234 shows as 45.812.
                Toast.makeText(this.owner.requireContext(),
                        this.owner.requireContext().getString(R.string.lts_location_changed,
                                String.format(Locale.getDefault(),
                                        "%.3f",
                                        l.getLatitude()),
                                String.format(Locale.getDefault(),
                                        "%.3f",
                                        l.getLongitude())),
                        Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Click handler for SettingsFragment's coordinate fields. On click it hides the soft keyboard for
 * the latitude field and then for the longitude field. The text in both fields is left as it is.
 */
package app.settings;

import android.view.View;
import android.widget.EditText;

/**
 * The type ClearCoordinatesListener Button onClick Listener
 */
public class ClearCoordinatesListener implements View.OnClickListener
{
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
     * Keeps the owner and both fields so that onClick can pass each of them to
     * SettingsFragment.hideKeyboard.
     */
    public ClearCoordinatesListener(final SettingsFragment owner,
            final EditText latitudeField,
            final EditText longitudeField)
    {
        this.owner = owner;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
    }

    @Override
    public void onClick(View view)
    {
        SettingsFragment.hideKeyboard(this.owner, this.latitudeField);
        SettingsFragment.hideKeyboard(this.owner, this.longitudeField);
    }
}

/*
 * Saves the clicked CheckBox's new checked state under CAMERA_CENTERED_KEY through the fragment's
 * TrackSat preferences; the clicked view must be a CheckBox, or the cast fails.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;

public class CameraCenteredCheckListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public CameraCenteredCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final boolean checked = ((CheckBox) v).isChecked();
        fragment.trackSat.prefs.putBoolean("CAMERA_CENTERED_KEY", checked);
    }
}

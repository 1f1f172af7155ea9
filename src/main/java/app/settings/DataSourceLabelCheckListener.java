/*
 * Saves the clicked CheckBox's new checked state under DATA_SOURCE_LABEL_ENABLED_KEY through the
 * fragment's TrackSat preferences; the clicked view must be a CheckBox, or the cast fails.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;

public class DataSourceLabelCheckListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public DataSourceLabelCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final boolean checked = ((CheckBox) v).isChecked();
        fragment.trackSat.prefs.putBoolean("DATA_SOURCE_LABEL_ENABLED_KEY", checked);
    }
}

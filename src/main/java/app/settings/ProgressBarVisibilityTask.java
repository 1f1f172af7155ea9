/*
 * Sets the visibility of the host activity's progress_bar layout when run, so the change can be
 * posted to the UI thread.
 */
package app.settings;

import android.widget.LinearLayout;

import hr.renrivel.robertpetrovic.tracksat.R;

public class ProgressBarVisibilityTask implements Runnable {
    public final SettingsFragment fragment;
    public final int visibility;

    public ProgressBarVisibilityTask(SettingsFragment fragment, int visibility) {
        this.fragment = fragment;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        // requireActivity throws when the fragment is detached; that error and any cast failure
        // are only logged.
        try {
            ((LinearLayout) fragment.requireActivity().findViewById(R.id.progress_bar)).setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

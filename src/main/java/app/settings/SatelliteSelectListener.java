/*
 * Starts a background load when the user picks a different data source from the dropdown. It packs
 * the shared views and the one-element selectedIndex array into a SatelliteLoadState, then runs a
 * SatelliteLoadTask on a fresh TimeoutTaskExecutor.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import app.task.TimeoutTaskExecutor;

import java.util.ArrayList;

public class SatelliteSelectListener implements AdapterView.OnItemClickListener {
    public final SettingsFragment fragment;
    /**
     * A one-element array shared with SatelliteLoadTask, so the worker can record the last
     * successfully loaded position.
     */
    public final int[] selectedIndex;
    public final AutoCompleteTextView dropdown;
    public final TextView label;
    public final String sourceKey;
    public final ArrayList satellites;

    public SatelliteSelectListener(SettingsFragment fragment, int[] selectedIndex, AutoCompleteTextView dropdown, TextView label, String sourceKey, ArrayList satellites) {
        this.fragment = fragment;
        this.selectedIndex = selectedIndex;
        this.dropdown = dropdown;
        this.label = label;
        this.sourceKey = sourceKey;
        this.satellites = satellites;
    }

    @Override
    public void onItemClick(AdapterView<?> p, View v, int position, long id) {
        // Picking the entry that is already loaded does nothing, and negative positions are
        // ignored.
        if (position > -1 && selectedIndex[0] != position) {
            final SatelliteLoadState state = new SatelliteLoadState(fragment, satellites, sourceKey, label, selectedIndex, dropdown);
            // Set before the load runs, so SatelliteUpdateListener targets this entry even if the
            // load fails.
            fragment.selectedIndex = position;
            final TimeoutTaskExecutor executor = new TimeoutTaskExecutor(3);
            executor.execute(new SatelliteLoadTask(state, position));
        }
    }
}

/*
 * Re-downloads the data source chosen in the settings and then reloads its satellites in the
 * background. On click, it reads the fragment's selected index. Unless that index is out of range
 * or names the currentName entry, it queues a task that passes View.VISIBLE to refreshOnUiThread,
 * downloads the file with FileDownloader, starts a SatelliteLoadTask for the same index, and
 * passes View.GONE. Failures are reported by a toast on the UI thread.
 */
package app.settings;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.FileDownloader;
import app.task.TimeoutTaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SatelliteUpdateListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final ArrayList satellites;
    /**
     * The entry that is not a downloadable file; it is also passed to SatelliteLoadState as its
     * sourceKey.
     */
    public final String currentName;
    public final ArrayList names;
    public final ArrayList ids;
    public final AutoCompleteTextView dropdown;
    public final int[] selectedIndex;
    public final TextView label;

    public SatelliteUpdateListener(SettingsFragment fragment, ArrayList satellites, String currentName, ArrayList names, ArrayList ids, AutoCompleteTextView dropdown, int[] selectedIndex, TextView label) {
        this.fragment = fragment;
        this.satellites = satellites;
        this.currentName = currentName;
        this.names = names;
        this.ids = ids;
        this.dropdown = dropdown;
        this.selectedIndex = selectedIndex;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        final int selected = fragment.selectedIndex;
        // With five entries and selected 2 naming a file, the update proceeds; selected -1 or 5,
        // or an index whose entry equals currentName, skips it.
        if (selected > -1 && selected < satellites.size() && !currentName.equals(satellites.get(selected))) {
            final TimeoutTaskExecutor executor = new TimeoutTaskExecutor(3);
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        SettingsFragment.refreshOnUiThread(fragment, View.VISIBLE);
                        // names, satellites and ids are parallel lists read at the same index, so
                        // all three must hold at least selected+1 items.
                        final String[] downloaderData = {(String) names.get(selected), (String) satellites.get(selected), (String) ids.get(selected)};
                        try {
                            // A failed download only shows a toast; the load below still runs
                            // against whatever file is already stored for that source.
                            new FileDownloader(fragment.requireContext()).downloadFile(true, downloaderData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            fragment.requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(fragment.requireContext(), "Can't update selected file, check your internet connection.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        final SatelliteLoadState state = new SatelliteLoadState(fragment, satellites, currentName, label, selectedIndex, dropdown);
                        fragment.selectedIndex = selected;
                        // The load runs on its own executor, so View.GONE is passed on the next
                        // line without waiting for the load to finish.
                        new TimeoutTaskExecutor(3).execute(new SatelliteLoadTask(state, selected));
                        SettingsFragment.refreshOnUiThread(fragment, View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment.requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(fragment.requireContext(), "Can't update selected file, check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                        });
                        SettingsFragment.refreshOnUiThread(fragment, View.GONE);
                    }
                }
            };
            final TimeUnit unit = TimeUnit.MINUTES;
            // The task is queued directly as a TimedTask with the values 5 milliseconds and 7
            // minutes, and dispatch then starts the queue.
            executor.pending.offer(new TimeoutTaskExecutor.TimedTask(task, null, 5L, TimeUnit.MILLISECONDS, null, 7L, unit));
            executor.dispatch();
        }
    }
}

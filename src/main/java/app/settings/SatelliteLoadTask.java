/*
 * Loads the satellite list for one chosen data source on a worker thread, stores it on the context
 * cast to TrackSat, and then posts the UI updates to the main thread. Depending on the chosen
 * entry, it merges matching TLEs, parses a .tle file, or parses OMM elements from XML. On success,
 * the source is saved as DATA_SOURCE_KEY and the shared selected index is updated. On any failure,
 * a toast is shown and the dropdown text is cleared.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.settings.orbit.model.Satellite;
import app.tracking.util.AppUtils;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.ArrayList;

public class SatelliteLoadTask implements Runnable {
    public final SatelliteLoadState state;
    public final int index;

    public SatelliteLoadTask(SatelliteLoadState state, int index) {
        this.state = state;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            final String source = (String) state.satellites.get(index);
            final TrackSat trackSat;
            final ArrayList<Satellite> satellites;
            // The entry equal to sourceKey is not read from one stored file; collectMatchingTles
            // builds it from the whole entry list instead.
            if (state.sourceKey.equals(source)) {
                trackSat = (TrackSat) state.fragment.requireContext();
                final Context context = state.fragment.requireContext();
                satellites = AppUtils.collectMatchingTles(context, state.satellites, state.sourceKey);
            } else if (".tle".equals(AppUtils.getFileExtension(state.fragment.sourceFileStore.getFile(source)))) {
                trackSat = (TrackSat) state.fragment.requireContext();
                satellites = AppUtils.parseTleStream(state.fragment.sourceFileStore.openFileStream(source));
            } else {
                trackSat = (TrackSat) state.fragment.requireContext();
                satellites = AppUtils.parseXmlElements(state.fragment.sourceFileStore.openFileStream(source), "omm");
            }
            // The new list is stored before any UI work is posted, so the posted code and
            // updateSourceLists see it.
            trackSat.satellites = satellites;
            final ArrayList satellites2 = ((TrackSat) state.fragment.requireContext()).satellites;
            state.fragment.requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The label is hidden for the sourceKey entry and shown for file-backed
                        // sources.
                        state.label.setVisibility(state.sourceKey.equals(state.satellites.get(index)) ? View.INVISIBLE : View.VISIBLE);
                        state.fragment.updateFileAge(source);
                        SettingsFragment.updateSourceLists(state.fragment, satellites2);
                        state.fragment.trackSat.prefs.saveString("DATA_SOURCE_KEY", source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Written only after a successful load; on failure the old index stays, so picking the
            // same entry again in SatelliteSelectListener retries the load.
            state.selectedIndex[0] = index;
        } catch (Exception e) {
            e.printStackTrace();
            state.fragment.requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(state.fragment.requireContext(), "Can't set default satellites source, file is corrupted or doesn't exist.", Toast.LENGTH_LONG).show();
                }
            });
            // The two-argument setText that clears text without filtering exists only from API 17,
            // so older devices keep the stale text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                state.fragment.requireActivity().runOnUiThread(() -> state.dropdown.setText(null, false));
            }
        }
    }
}

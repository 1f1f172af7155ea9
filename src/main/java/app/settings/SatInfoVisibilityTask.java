/*
 * A background check run on the satellite-info executor by Map3DFragment.setControlsVisibility. It
 * looks up info rows for the selected satellite's id. When any exist, a SatInfoShowRunnable
 * applies targetState to the button on the UI thread; with no selection, no rows or an exception,
 * the button is made invisible through View.post.
 */
package app.settings;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.core.SatelliteListItem;
import hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info.AppDatabaseSatInfo;

public class SatInfoVisibilityTask implements Runnable {

    public final Fragment ctx;
    public final SatelliteListItem selected;
    public final ImageView soBtn;
    public final int targetState;

    public SatInfoVisibilityTask(Fragment context, SatelliteListItem selected, ImageView button, int finalState) {

        this.ctx = context;
        this.selected = selected;
        this.soBtn = button;
        this.targetState = finalState;
    }

    @Override
    public void run() {

        try {

            if (selected != null) {

                // Any non-empty result counts as having data; the rows themselves are not used
                // here.
                if (AppDatabaseSatInfo.getInstance(ctx.requireContext()).satelliteInfoDao().getSatellitesByNorad(selected.info.id).size() > 0) {
                    ctx.requireActivity().runOnUiThread(
                            new SatInfoShowRunnable(this)
                    );
                } else {
                    // View.post moves the change onto the UI thread, since this runs on the
                    // executor.
                    soBtn.post(() -> soBtn.setVisibility(View.INVISIBLE));
                }

            } else {
                soBtn.post(() -> soBtn.setVisibility(View.INVISIBLE));
            }

        } catch (Exception e) {

            e.printStackTrace();
            soBtn.post(() -> soBtn.setVisibility(View.INVISIBLE));
        }
    }
}

package app.settings;

import android.view.View;
import android.widget.ImageView;

import hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info.AppDatabaseSatInfo;

/**
 * Runs on the info database executor. The button takes targetState only if the selected satellite
 * has info rows; no selection, no rows or any exception hides it.
 */
public class SatInfoVisibilityTask implements Runnable {

    public final Map3DFragment ctx;
    public final ImageView soBtn;
    public final int targetState;

    public SatInfoVisibilityTask(Map3DFragment context, ImageView button, int finalState) {

        this.ctx = context;
        this.soBtn = button;
        this.targetState = finalState;
    }

    @Override
    public void run() {

        try {

            if (ctx.selectedSatellite != null) {

                if (AppDatabaseSatInfo.getInstance(ctx.requireContext()).satelliteInfoDao().findAllBySatelliteId(ctx.selectedSatellite.info.id).size() > 0) {
                    ctx.requireActivity().runOnUiThread(
                            new SatInfoShowRunnable(this)
                    );
                } else {
                    soBtn.setVisibility(View.INVISIBLE);
                }

            } else {
                soBtn.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {

            e.printStackTrace();
            soBtn.setVisibility(View.INVISIBLE);
        }
    }
}

/*
 * Hides the satellite info panel by making the holder view in the panel's activity invisible.
 */
package app.core;

import android.view.View;

import hr.renrivel.robertpetrovic.tracksat.R;

public class HideInfoTask implements Runnable {

    public final SatInfoView panel;

    public HideInfoTask(SatInfoView panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        View l = panel.activity.findViewById(R.id.satInfoHolder);
        // INVISIBLE keeps the view's layout space, unlike GONE.
        l.setVisibility(View.INVISIBLE);
    }
}

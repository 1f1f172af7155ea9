package app.core;

import android.os.Handler;

import app.settings.orbit.model.Satellite;

import java.util.ArrayList;

/**
 * Abstract Handler base carrying queued satellite lists, a paused flag and the map opener.
 */
public abstract class SatHandler extends Handler {

    public final ArrayList<ArrayList<Satellite>> queue = new ArrayList<>();
    public boolean paused;

    public abstract void openMap(ArrayList<Satellite> result);

}

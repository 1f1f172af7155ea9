package app.core;

import android.os.Handler;

import app.settings.data.model.Satellite;

import java.util.ArrayList;

/**
 * Abstract Handler base carrying satellite groups and a busy flag.
 */
public abstract class SatHandler extends Handler {

    public final ArrayList<ArrayList<Satellite>> groups = new ArrayList<>();
    public boolean busy;

}

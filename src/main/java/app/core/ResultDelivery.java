/*
 * Runs on the UI thread to pass the loaded satellites to the TrackSat map handler, reaching the
 * activity through the host's context.
 */
package app.core;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.ArrayList;

import app.settings.orbit.model.Satellite;

public class ResultDelivery implements Runnable {
    public final FileDownloader host;
    public final ArrayList<Satellite> satellites;
    public ResultDelivery(FileDownloader host, ArrayList<Satellite> satellites) { this.host = host; this.satellites = satellites; }

    @Override
    public void run() {
        TrackSat activity = (TrackSat) host.context;
        TrackSat.SatelliteMapHandler handler = activity.satelliteHandler;
        // while paused, results are queued instead of delivered
        if (handler.paused) {
            // A shallow copy is queued, so later changes to the caller's list do not alter the
            // queued one.
            handler.queue.add(new ArrayList<>(satellites));
        } else {
            handler.openMap(satellites);
        }
    }
}

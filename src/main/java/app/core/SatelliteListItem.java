/*
 * Wraps one satellite for the tracking list: updatePosition copies the predictor's current state
 * into the public fields, and compareTo orders items by satellite name.
 */
package app.core;

import com.google.android.gms.maps.model.LatLng;

import app.settings.orbit.model.OrbitPredictor;
import app.settings.orbit.model.OrbitPredictorImpl;
import app.settings.orbit.model.Satellite;
import gov.nasa.worldwind.shape.Placemark;

/**
 * List entry pairing a Satellite with its predictor and the last computed position, speed,
 * heading, altitude, range and elevation. orbit is the globe's placemark, set only by the
 * constructor that takes it; period is in seconds.
 */
public class SatelliteListItem implements Comparable {
    public Satellite info;
    /**
     * Must be an OrbitPredictorImpl, since updatePosition casts it; any other implementation
     * throws ClassCastException there.
     */
    public OrbitPredictor source;
    /**
     * Starts at 0,0, so the first update measures from that point.
     */
    public LatLng position = new LatLng(0, 0);
    public double speed;
    public double heading;
    public double altitude;
    public Placemark orbit;
    public double range;
    public double elevation;
    public double period;

    public boolean favorite;

    public void updatePosition() {

        // The predictor's state is multiplied by 180/π to convert from radians to degrees, and
        // longitudes past 180 are wrapped into -180..180, so 270 becomes -90.
        double latitude = ((OrbitPredictorImpl) source).getState().latitude * 57.29577951308232;
        double longitude = ((OrbitPredictorImpl) source).getState().longitude * 57.29577951308232;
        if (longitude > 180) {
            longitude -= 360;
        }
        // bearing from the previous position; the result is not used
        LatLng previous = this.position;
        LatLng current = new LatLng(latitude, longitude);
        double fromLat = Math.toRadians(previous.latitude);
        double toLat = Math.toRadians(current.latitude);
        double fromLng = Math.toRadians(previous.longitude);
        double deltaLng = Math.toRadians(current.longitude) - fromLng;
        double y = Math.cos(toLat) * Math.sin(deltaLng);
        double x = Math.sin(toLat) * Math.cos(fromLat) - Math.cos(deltaLng) * (Math.cos(toLat) * Math.sin(fromLat));
        Math.atan2(y, x);
        this.position = new LatLng(latitude, longitude);
        this.speed = ((OrbitPredictorImpl) source).velocity.speed;
        this.heading = ((OrbitPredictorImpl) source).getState().heading;
        this.altitude = ((OrbitPredictorImpl) source).altitude;

        this.range = ((OrbitPredictorImpl) source).range;
        this.elevation = ((OrbitPredictorImpl) source).elevation;
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not an item; equal names compare as 0
        // whatever the NORAD ids.
        String name = ((SatelliteListItem) o).info.name;
        return this.info.name.compareTo(name);
    }

    public SatelliteListItem(final Satellite info, final Placemark orbit, final OrbitPredictor source) {
        this.info = info;
        this.orbit = orbit;
        this.source = source;
        // Seconds per day divided by revolutions per day: a mean motion of 16 gives 5400 s.
        this.period = 86400 / info.meanMotion;
    }

    public SatelliteListItem(final Satellite info, final OrbitPredictor source) {
        this.info = info;
        this.source = source;
        this.period = 86400 / info.meanMotion;
    }

    public String toString() {
        // SatelliteFilter matches queries against this text, so a search hits either the name or
        // the NORAD id.
        return info.name + " " + info.noradId;
    }

}

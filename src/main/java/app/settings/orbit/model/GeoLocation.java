/*
 * Holds an observer's fixed position and turns it into a predict4java ground station on demand.
 * The fields are final, so the position never changes after construction, and each caller builds
 * its own station from it.
 */
package app.settings.orbit.model;

import uk.me.g4dpz.satellite.GroundStationPosition;

/**
 * An observer's place: latitude and longitude in degrees, altitude in metres.
 */
public class GeoLocation {
    public final double latitude;
    public final double longitude;
    public final double altitude;

    public GeoLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * A new station on each call, because predict4java writes into the station it is given and
     * the map timer and the pass thread share one location.
     */
    public GroundStationPosition toStation() {
        return new GroundStationPosition(latitude, longitude, altitude);
    }
}

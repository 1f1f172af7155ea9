/*
 * Wraps a predict4java satellite built from the app's element set. Each predict call copies the
 * library's position into public fields and derives an orbital speed. The constructor fixes the
 * semi-major axis once from the mean motion. Results sit in objects that are changed in place, so
 * a reader sees whatever the last predict call left.
 */
package app.settings.orbit.model;

import java.util.Date;

import uk.me.g4dpz.satellite.SatPos;
import uk.me.g4dpz.satellite.SatelliteFactory;

/**
 * Holds the position that predict4java (SGP4/SDP4) gave at the last predict call: the sub-point
 * in radians, with the longitude in 0..2π, altitude and range in km, elevation in degrees and
 * the speed in km/s.
 */
public class OrbitPredictorImpl implements OrbitPredictor {
    // WGS-72 gravitational parameter in km³/s², as in the SGP4 model; WGS-84 radius and flattening
    public static final double EARTH_MU = 398600.8;
    public static final double EARTH_RADIUS = 6378.137;
    public static final double EARTH_FLATTENING = 1 / 298.257223563;

    public final uk.me.g4dpz.satellite.Satellite satellite;
    public final double semiMajorAxis;
    /**
     * These objects are final but are rewritten by every predict call, so a caller that holds them
     * sees each update.
     */
    public final State state = new State();
    public final Velocity velocity = new Velocity();
    public double altitude;
    public double range;
    public double elevation;

    public OrbitPredictorImpl(Satellite satellite) {
        this.satellite = SatelliteFactory.createSatellite(satellite.toTle());
        // Converts mean motion from revolutions per day to radians per second: for 15.5 rev/day,
        // 15.5 · 2π / 86400 ≈ 0.001127 rad/s.
        double meanMotion = satellite.meanMotion * 2 * Math.PI / 86400;
        // Kepler's third law, a = ∛(μ/n²); with n ≈ 0.001127 rad/s this gives about 6795 km.
        this.semiMajorAxis = Math.cbrt(EARTH_MU / (meanMotion * meanMotion));
    }

    public State getState() {
        return state;
    }

    @Override
    public void predict(GeoLocation location, Date date) {
        SatPos position = satellite.getPosition(location.toStation(), date);
        state.latitude = position.getLatitude();
        state.longitude = position.getLongitude();
        altitude = position.getAltitude();
        range = position.getRange();
        // predict4java gives the elevation in radians; only this field is turned into degrees.
        elevation = Math.toDegrees(position.getElevation());
        // vis-viva, v² = μ(2/r - 1/a), with r the distance from the Earth's centre
        double sinLatitude = Math.sin(state.latitude);
        // Surface radius of the flattened Earth at this latitude, plus the altitude: 6378.137 km
        // at the equator and about 6356.75 km at a pole. At the equator with 420 km of altitude
        // and a ≈ 6795 km, the speed comes out near 7.66 km/s.
        double radius = EARTH_RADIUS * (1 - EARTH_FLATTENING * sinLatitude * sinLatitude) + altitude;
        velocity.speed = Math.sqrt(EARTH_MU * (2 / radius - 1 / semiMajorAxis));
    }

    /**
     * The sub-point. predict4java gives no heading, so heading stays 0.
     */
    public static class State {
        public double latitude;
        public double longitude;
        public double heading;
    }

    public static class Velocity {
        public double speed;
    }
}

/*
 * Single-method contract for computing a satellite's position as seen by one observer at one time.
 */
package app.settings.orbit.model;

import java.util.Date;

/**
 * Computes where a satellite is at a given time, seen from a given place.
 */
public interface OrbitPredictor {
    void predict(GeoLocation location, Date date);
}

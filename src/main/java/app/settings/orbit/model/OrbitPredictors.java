/*
 * Factory that hides the concrete predictor class; every call builds a new OrbitPredictorImpl.
 */
package app.settings.orbit.model;

/**
 * Builds the predictor of a satellite.
 */
public final class OrbitPredictors {

    public static OrbitPredictor create(Satellite satellite) {
        return new OrbitPredictorImpl(satellite);
    }
}

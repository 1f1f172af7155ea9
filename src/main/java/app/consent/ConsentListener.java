package app.consent;

/**
 * The activity the consent listeners report to. They cast it back to TrackSat for inEea and
 * initializeAds.
 */
public interface ConsentListener {
}

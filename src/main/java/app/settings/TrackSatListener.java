package app.settings;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

/**
 * Listener class for when the interstitial ad is loaded.
 */
public class TrackSatListener extends c.b.b.a.a.y.b_2 {

    public final TrackSat sat;

    public TrackSatListener(TrackSat sat) {
        this.sat = sat;
    }

    @Override
    public void a(final c.b.b.a.a.l adError) {
        // A failure clears any earlier ad, so no old one stays stored.
        sat.interstitialAd = null;
    }

    @Override
    public void b(final Object adObject) {
        // Throws ClassCastException if adObject is of another type.
        c.b.b.a.a.y.a_2 interstitialAd = (c.b.b.a.a.y.a_2) adObject;
        sat.interstitialAd = interstitialAd;
        // The callback keeps this listener so it can reach sat.
        interstitialAd.b(new SessionCallback(this));
    }

}

package app.settings;

/**
 * This is the listener that is called when an interstitial ad is shown.
 */
public class SessionCallback extends c.b.b.a.a.k {

    public final TrackSatListener owner;

    public SessionCallback(final TrackSatListener owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        // Starts loading the next interstitial through the listener's sat.
        owner.sat.loadInterstitial();
    }

    @Override
    public void b(final c.b.b.a.a.a_2 adError) {
    }

    @Override
    public void c() {
        // Clears the stored ad so it is not kept for later use.
        owner.sat.interstitialAd = null;
    }

}

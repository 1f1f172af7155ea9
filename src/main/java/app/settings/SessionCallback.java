/*
 * Full-screen ad callback that reaches the TrackSat through its owner listener. Showing the ad
 * clears the stored interstitialAd, and dismissal starts loading another one.
 */
package app.settings;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * This is the listener that is called when an interstitial ad is shown.
 */
public class SessionCallback extends FullScreenContentCallback {

    public final TrackSatListener owner;

    public SessionCallback(final TrackSatListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        owner.sat.loadInterstitial();
    }

    /**
     * A failed show leaves interstitialAd unchanged.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(final AdError adError) {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        owner.sat.interstitialAd = null;
    }

}

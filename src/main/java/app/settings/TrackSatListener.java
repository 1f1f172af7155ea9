/*
 * Stores a loaded interstitial ad on the TrackSat, or clears it when loading fails. It also gives
 * the loaded ad a SessionCallback built from this listener, so later full-screen events reach the
 * same TrackSat.
 */
package app.settings;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

/**
 * Listener class for when the interstitial ad is loaded.
 */
public class TrackSatListener extends InterstitialAdLoadCallback {

    public final TrackSat sat;

    public TrackSatListener(TrackSat sat) {
        this.sat = sat;
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError adError) {
        sat.interstitialAd = null;
    }

    @Override
    public void onAdLoaded(final InterstitialAd interstitialAd) {
        sat.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new SessionCallback(this));
    }

}

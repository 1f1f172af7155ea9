// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose API is not served: told
// how an interstitial load ended (here it always fails, as no ad is served).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public abstract void onAdLoaded(InterstitialAd interstitialAd);

    public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}

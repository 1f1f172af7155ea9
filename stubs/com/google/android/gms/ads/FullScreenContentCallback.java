// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose API is not served: what
// a full-screen ad reports while it is shown. No ad is ever served, so nothing here is called.
package com.google.android.gms.ads;

/**
 * Abstract here; the SDK's methods have empty bodies.
 */
public abstract class FullScreenContentCallback {

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(AdError adError);

    public abstract void onAdShowedFullScreenContent();
}

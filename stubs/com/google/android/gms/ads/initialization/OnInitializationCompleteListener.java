// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose API is not served: told
// when MobileAds.initialize has completed.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}

// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose API is not served: the
// status MobileAds.initialize completes with (the app reads nothing from it).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

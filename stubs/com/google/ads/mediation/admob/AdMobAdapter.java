// Stand-in for the Google Mobile Ads SDK's AdMob adapter (com.google.ads.mediation.admob), whose API
// is not served: only its class names the network extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

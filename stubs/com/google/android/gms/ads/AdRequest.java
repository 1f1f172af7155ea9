// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose API is not served: an
// ad request with the network extras it was built with. No ad is ever served for it.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    // Extras bundles keyed by adapter class name.
    private final Bundle networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
    }

    public static class Builder {

        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served: told how the
// consent lookup ended.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}

// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served: told what the
// consent form does.
package com.google.ads.consent;

/**
 * Abstract here; the SDK gives these empty bodies.
 */
public abstract class ConsentFormListener {

    public abstract void onConsentFormLoaded();

    public abstract void onConsentFormError(String reason);

    public abstract void onConsentFormOpened();

    public abstract void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}

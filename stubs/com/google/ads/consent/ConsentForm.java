// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served; its form is a
// web page. This form shows nothing: it reports loading and opening to its listener, and stays open
// until a test's own call to choose stands for the user's pick, which it stores and reports on
// closing.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final boolean personalizedAdsOption;
    private final boolean nonPersonalizedAdsOption;
    private boolean showing;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        personalizedAdsOption = builder.personalizedAdsOption;
        nonPersonalizedAdsOption = builder.nonPersonalizedAdsOption;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
    }

    public void show() {
        showing = true;
        listener.onConsentFormOpened();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * For tests only: the user picks status on the shown form, or closes it unanswered (UNKNOWN).
     * Only the options the form was built with can be picked.
     */
    public void choose(ConsentStatus status) {
        if (!showing
                || status == ConsentStatus.PERSONALIZED && !personalizedAdsOption
                || status == ConsentStatus.NON_PERSONALIZED && !nonPersonalizedAdsOption) {
            throw new IllegalStateException("The form is not shown or does not offer " + status);
        }
        showing = false;
        ConsentInformation.getInstance(context).setConsentStatus(status);
        // userPrefersAdFree is always false here, and this form has no ad-free option to pick.
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;
        private boolean personalizedAdsOption;
        private boolean nonPersonalizedAdsOption;

        /**
         * The privacy policy URL is ignored here; the SDK's builder uses it as the link on the
         * form it shows.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}

/*
 * Decides how ads start once the consent status is known. Outside the EEA, ads start personalized.
 * Inside it, or when the location is unknown, a stored status is used directly, and an UNKNOWN
 * status brings up a consent form that offers both ad options. A failed status lookup starts ads
 * non-personalized. Each branch sets inEea on the TrackSat listener before anything else.
 */
package app.consent;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentUpdateListener implements ConsentInfoUpdateListener {
    public final ConsentController controller;

    public ConsentUpdateListener(ConsentController controller) {
        this.controller = controller;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        ConsentInformation consentInformation = controller.consentInfo;
        // An unknown location is handled the same as the EEA.
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
            ((TrackSat) controller.trackSat).inEea = true;
            if (consentStatus == ConsentStatus.UNKNOWN) {
                URL privacyUrlObj = null;
                try {
                    privacyUrlObj = new URL(controller.privacyUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // On a malformed privacy URL the error is only printed and the builder receives
                // null.
                ConsentForm.Builder builder = new ConsentForm.Builder(controller.activity, privacyUrlObj);
                ConsentFormListener listener = new ConsentFormHandler(controller);
                builder.withListener(listener);
                builder.withPersonalizedAdsOption();
                builder.withNonPersonalizedAdsOption();
                // The form is stored before load() because ConsentFormHandler reads
                // controller.form when the load finishes and when the form closes.
                controller.form = builder.build();
                controller.form.load();
            } else {
                ((TrackSat) controller.trackSat).initializeAds(consentStatus);
            }
        } else {
            ((TrackSat) controller.trackSat).inEea = false;
            ((TrackSat) controller.trackSat).initializeAds(ConsentStatus.PERSONALIZED);
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        ((TrackSat) controller.trackSat).inEea = false;
        ((TrackSat) controller.trackSat).initializeAds(ConsentStatus.NON_PERSONALIZED);
    }

}

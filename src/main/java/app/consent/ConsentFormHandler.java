/*
 * Reacts to the consent form's lifecycle: it shows the form once it has loaded, toasts load
 * errors, and after closing either reopens the form or starts ads with the chosen status.
 */
package app.consent;

import android.widget.Toast;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

public class ConsentFormHandler extends ConsentFormListener {
    public final ConsentController controller;

    public ConsentFormHandler(ConsentController controller) {
        this.controller = controller;
    }

    @Override
    public void onConsentFormLoaded() {
        // Consent form loaded successfully.
        try {
            // ConsentUpdateListener stores controller.form before calling load(), so it is set
            // when this runs; a failure to show is only printed.
            controller.form.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConsentFormError(String errorDescription) {
        Toast.makeText(controller.activity, errorDescription, Toast.LENGTH_LONG).show();
        // Consent  Form error.
    }

    @Override
    public void onConsentFormOpened() {
        // Consent form is open
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        // Closing without a choice leaves the status UNKNOWN, and resetting and showing again
        // keeps asking until a choice is made. Ads start only with a known status, and trackSat
        // must be a TrackSat or the cast throws ClassCastException.
        if (consentStatus == ConsentStatus.UNKNOWN) {
            controller.consentInfo.reset();
            controller.form.show();
        } else {
            ((TrackSat) controller.trackSat).initializeAds(consentStatus);
        }
    }
}

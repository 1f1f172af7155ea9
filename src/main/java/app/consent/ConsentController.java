/*
 * Starts the ad-consent flow. The constructor asks the consent SDK for the user's status and
 * passes the answer to ConsentUpdateListener, which reads this controller's fields and stores the
 * built form back into form.
 */
package app.consent;

import android.app.Activity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;

import hr.renrivel.robertpetrovic.tracksat.R;

public class ConsentController {
    public ConsentListener trackSat;
    public ConsentInformation consentInfo;
    public final Activity activity;
    public String privacyUrl;
    public ConsentForm form;

    public ConsentController(Activity activity, String privacyUrl, ConsentListener trackSat) {
        this.activity = activity;
        this.privacyUrl = privacyUrl;
        this.trackSat = trackSat;
        consentInfo = ConsentInformation.getInstance(activity);
        String[] publisherIds = {activity.getString(R.string.admob_publisher_id)};
        ConsentInfoUpdateListener listener = new ConsentUpdateListener(this);

        // The request starts as soon as the object is built, so activity, privacyUrl and trackSat
        // must already be set above.
        consentInfo.requestConsentInfoUpdate(publisherIds, listener);
    }
}

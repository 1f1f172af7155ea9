package app.consent;

import android.app.Activity;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;

import hr.renrivel.robertpetrovic.tracksat.R;

import java.util.Arrays;

/**
 * Shared state for the consent listeners; creating it starts the consent lookup at once.
 */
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
        // A single publisher id, read from the string resources, goes with the request.
        String[] publisherIds = {activity.getString(R.string.admob_publisher_id)};
        ConsentInfoUpdateListener listener = new ConsentUpdateListener(this);

        // Only logs; neither branch changes the request.
        if (consentInfo.f()) {
            Log.i("ConsentInformation", "This request is sent from a test device.");
        } else {
            String android_id = consentInfo.c();
            String deviceId = android_id;
            Log.i("ConsentInformation", "Use ConsentInformation.getInstance(context).addTestDevice" +
                    "(\"" + deviceId + "\") to get test ads on this device.");
        }

        // ConsentUpdateListener reads consentInfo, activity, privacyUrl and trackSat, so every
        // field must be set before this line.
        new ConsentInformation.ConsentInfoUpdateTask("https://adservice.google.com/getconfig/pubvendors",
                consentInfo, Arrays.asList(publisherIds), listener).execute(new Void[0]);
    }
}

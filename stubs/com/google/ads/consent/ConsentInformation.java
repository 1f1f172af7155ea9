// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served. Its lookup
// answers, on the main thread, with the consent status and the EEA flag kept in the app's
// preferences. Only a test's own call sets the EEA flag (setInEea); the status is set by a test or
// by the user's pick on the form (setConsentStatus). Defaults: not in the EEA, status UNKNOWN.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences store;

    private ConsentInformation(Context context) {
        store = context.getApplicationContext().getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // A new object per call, unlike the SDK's shared instance; all read the same preferences.
        return new ConsentInformation(context);
    }

    public void setConsentStatus(ConsentStatus status) {
        store.edit().putString("consent_status", status.name()).apply();
    }

    /**
     * For tests only: whether the lookup finds the request made from the EEA.
     */
    public void setInEea(boolean inEea) {
        store.edit().putBoolean("in_eea", inEea).apply();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // publisherIds go unused; the SDK sends them in its network lookup.
        ConsentStatus status = ConsentStatus.valueOf(store.getString("consent_status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return store.getBoolean("in_eea", false);
    }

    /**
     * Forgets the stored consent status, so the next lookup answers UNKNOWN.
     */
    public void reset() {
        store.edit().remove("consent_status").apply();
    }
}

/*
 * Robolectric tests that start the main activity and check several of its behaviours: ad consent
 * inside and outside the EEA, the interstitial schedule, the in-app review timer, screen-view
 * analytics for drawer selections and the links on the About screen. Each test builds activities
 * through start(), acts through the drawer helper select and the text-matching click, and reads
 * the activity's public fields and preferences directly.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static android.os.Looper.getMainLooper;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.select;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;


import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ConsentAdsReviewTest {

    @Before
    public void startServer() throws Exception {
        // Runs NavigationTest's setUp before every test here, so these tests share its
        // preparation.
        new NavigationTest().setUp();
    }

    /**
     * Consent flags set on this object before start() are what the next activity reads, which is
     * how each test moves between outside and inside the EEA.
     */
    static ConsentInformation consent() {
        return ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
    }

    static TrackSat start() {
        return started(Robolectric.buildActivity(TrackSat.class));
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the string,
     * ignoring case. The first match is clicked, and an empty result throws. Idling the main
     * looper then runs the work the click posted before the test asserts.
     */
    static void click(TrackSat activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.fragment_container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void consentAtStartOutsideTheEeaThenInsideWithTheForm() {
        // With the EEA flag unset, consent counts as requested and ads stay personalized without
        // any form.
        TrackSat outside = start();
        assertFalse(outside.inEea);
        assertTrue(outside.consentRequested && outside.personalizedAds);

        consent().setInEea(true);
        TrackSat inside = start();
        // Inside the EEA the form is showing, and consent is not recorded until a choice is made.
        assertTrue(inside.inEea && inside.consentForm.form.isShowing());
        assertFalse(inside.consentRequested);
        // Choosing non-personalized ads both records the consent and turns personalization off.
        inside.consentForm.form.choose(ConsentStatus.NON_PERSONALIZED);
        assertTrue(inside.consentRequested);
        assertFalse(inside.personalizedAds);
    }

    @Test
    public void resetConsentAsksAgainInTheEeaAndOnlyToastsOutside() {
        TrackSat outside = start();
        select(outside, R.id.menu_item_about);
        click(outside, "Reset consent");
        // Outside the EEA, resetting shows only the not-EEA privacy toast.
        assertEquals(outside.getString(R.string.app_privacy_policy_not_eea), ShadowToast.getTextOfLatestToast());

        consent().setInEea(true);
        // With consent already stored as personalized, the EEA start shows no form and keeps
        // personalized ads; only the reset brings the form up.
        consent().setConsentStatus(ConsentStatus.PERSONALIZED);
        TrackSat inside = start();
        assertTrue(inside.consentRequested && inside.personalizedAds);
        assertNull(inside.consentForm.form);
        select(inside, R.id.menu_item_about);
        click(inside, "Reset consent");
        assertTrue(inside.consentForm.form.isShowing());
    }

    /** Records the selection count at each show; the stand-in itself never serves an ad. */
    static class RecordingAd extends InterstitialAd {
        /**
         * The activity whose adCounter is read at each show.
         */
        final TrackSat activity;
        final List<Integer> shownAt = new ArrayList<>();

        RecordingAd(TrackSat activity) {
            this.activity = activity;
        }

        /**
         * Drops the callback, so no dismiss or failure event ever reaches the activity.
         */
        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }

        @Override
        public void show(Activity activity) {
            // Records the counter value rather than a time, so the assertion can name the
            // selections at which the ad showed.
            shownAt.add(this.activity.adCounter);
        }
    }

    @Test
    public void interstitialOnlyEveryAdMobFreqSelectionsOnceTheDelayHasPassed() {
        TrackSat activity = start();
        // No ad is loaded at start, so the test installs a RecordingAd in the field itself.
        assertNull(activity.interstitialAd);
        RecordingAd ad = new RecordingAd(activity);
        activity.interstitialAd = ad;
        for (int i = 1; i <= 12; i++) {
            if (i == 5) {
                // From the fifth selection on, the first-open time lies a second in the past,
                // which is the point at which the delay counts as over.
                activity.prefs.saveLong("FIRST_OPEN_TIME_KEY", System.currentTimeMillis() - 1000);
            }
            select(activity, R.id.menu_item_about);
        }
        // The ad showed when adCounter read 8 and 12. The count of 4 came before the first-open
        // time was moved back, so nothing showed then.
        assertEquals(Arrays.asList(8, 12), ad.shownAt);
    }

    @Test
    public void reviewIsScheduledOnFirstStartAndRequestedLater() {
        long before = System.currentTimeMillis();
        TrackSat first = start();
        // 864,000,000 ms. The scheduled review time must fall between the start's before and after
        // bounds, each shifted by this amount.
        long tenDays = 10 * 24 * 60 * 60 * 1000L;
        assertTrue(first.prefs.lastReviewTime >= before + tenDays
                && first.prefs.lastReviewTime <= System.currentTimeMillis() + tenDays);

        // Moving the review time into the past makes the next start request a review.
        first.prefs.saveLong("LAST_REVIEW_TIME_KEY", before - 1000);
        ShadowLog.clear();
        TrackSat later = start();
        // The request is detected through the message logged under the PlayCore tag.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(item -> item.msg.contains("requestInAppReview")));
        // No Play Store here: the request fails, so the completion listener does not re-arm it.
        assertEquals(before - 1000, later.prefs.lastReviewTime);
    }

    @Test
    public void eachDrawerSelectionLogsItsScreenEvent() {
        TrackSat activity = start();
        List<Pair<String, Bundle>> events = activity.analytics.events;
        // Events logged during start are left out by counting them first.
        int logged = events.size();
        int[] items = {R.id.menu_item_map_3d, R.id.menu_item_predictions, R.id.menu_item_settings, R.id.menu_item_help, R.id.menu_item_about, R.id.menu_item_map};
        for (int item : items) {
            select(activity, item);
        }
        List<String> screens = new ArrayList<>();
        for (Pair<String, Bundle> event : events.subList(logged, events.size())) {
            // Only screen-view events count; each one names its screen in ITEM_NAME.
            if (event.first.equals(FirebaseAnalytics.Event.SCREEN_VIEW)) {
                screens.add(event.second.getString(FirebaseAnalytics.Param.ITEM_NAME));
            }
        }
        // One screen name per selection, in the same order as items.
        assertEquals(Arrays.asList("FRAGMENT_MAP_3D", "FRAGMENT_PREDICTION", "FRAGMENT_SETTINGS", "FRAGMENT_HELP", "FRAGMENT_ABOUT", "FRAGMENT_MAP"), screens);
    }

    @Test
    public void termsPrivacyAndWhatsNewOpenTheirAddresses() {
        TrackSat activity = start();
        select(activity, R.id.menu_item_about);
        String[] buttons = {"Terms of use", "Privacy policy", "What's new"};
        int[] addresses = {R.string.app_terms, R.string.app_privacy_policy, R.string.app_whats_new};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each loop turn
            // reads the intent of its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(activity.getString(addresses[i])), intent.getData());
        }
    }
}

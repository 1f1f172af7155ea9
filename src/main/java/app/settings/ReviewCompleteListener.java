package app.settings;

import hr.renrivel.robertpetrovic.tracksat.TrackSat$ReviewRequestListener;

import java.util.Date;

/**
 * Listener called when the app rating flow completes.
 */
public class ReviewCompleteListener implements c.b.b.c.a.h.a_2<Void> {

    public final TrackSat$ReviewRequestListener owner;

    public ReviewCompleteListener(final TrackSat$ReviewRequestListener owner) {
        this.owner = owner;
    }

    /**
     * The task result is not inspected. The stored time lies in the future: now plus
     * REVIEW_FREQ_CAP days. The default of 10 adds 864,000,000 ms. A non-numeric value throws
     * NumberFormatException.
     */
    @Override
    public void a(final c.b.b.c.a.h.r<Void> task) {
        // to stop asking for a particular time
        owner.this$0.prefs.putLong("LAST_REVIEW_TIME_KEY",
                (new Date()).getTime() +
                        24 * 60 * 60 * 1000L * Long.parseLong(owner.this$0.appConfig.properties.getProperty("REVIEW_FREQ_CAP", "10")));
        owner.this$0.logScreenEvent(
                0,
                "RATING_COMPLETED",
                "app-rating",
                "app_rating",
                "TrackSat",
                "TrackSat"
        );
    }

}

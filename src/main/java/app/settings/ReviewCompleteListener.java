/*
 * On completion of a Task, whatever its outcome, stores a future time in the owner's prefs and
 * logs a rating-completed screen event.
 */
package app.settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.Date;

/**
 * Listener called when the app rating flow completes.
 */
public class ReviewCompleteListener implements OnCompleteListener<Void> {

    public final TrackSat owner;

    public ReviewCompleteListener(final TrackSat owner) {
        this.owner = owner;
    }

    /**
     * Saves now plus REVIEW_FREQ_CAP days in ms. The default of 10 adds 10 × 86,400,000 =
     * 864,000,000 ms. The 1000L keeps the product a long. A non-numeric cap throws
     * NumberFormatException before the event is logged.
     */
    @Override
    public void onComplete(final Task<Void> task) {
        // to stop asking for a particular time
        owner.prefs.saveLong("LAST_REVIEW_TIME_KEY",
                (new Date()).getTime() +
                        24 * 60 * 60 * 1000L * Long.parseLong(owner.appConfig.properties.getProperty("REVIEW_FREQ_CAP", "10")));
        owner.logScreenEvent(
                0,
                "RATING_COMPLETED",
                "app-rating",
                "app_rating",
                "TrackSat",
                "TrackSat"
        );
    }

}

package app.settings;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

/**
 * Listener that ignores the result it receives.
 */
public class SilentCallback implements OnInitializationCompleteListener {

    /**
     * The argument is ignored and nothing is kept.
     */
    public SilentCallback(TrackSat sat) { }

    /**
     * The status is received and ignored.
     */
    @Override
    public void onInitializationComplete(InitializationStatus status) {
        // NOOP
    }
}

package app.settings;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

/**
 * Listener that ignores the result it receives.
 */
public class SilentCallback implements c.b.b.a.a.w.c_2 {

    /**
     * The argument is ignored and nothing is kept.
     */
    public SilentCallback(TrackSat sat) { }

    /**
     * The builder is received and ignored.
     */
    @Override
    public void a(c.b.b.a.a.w.b_2 actionBuilder) {
        // NOOP
    }
}

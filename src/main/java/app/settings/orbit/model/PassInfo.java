/*
 * Wraps one predict4java pass. Beside it, it keeps the rise and set azimuths, read once at
 * construction, and a visibility flag that the caller works out.
 */
package app.settings.orbit.model;

import java.util.Date;

import uk.me.g4dpz.satellite.SatPassTime;

/**
 * One pass over the observer: its times, the azimuths in degrees where it rises (pass2Angle) and
 * sets (pass4Angle), and whether it can be seen by eye.
 */
public class PassInfo {
    public final SatPassTime pass;
    public final int pass2Angle;
    public final int pass4Angle;
    public final boolean visible;

    public PassInfo(SatPassTime pass, boolean visible) {
        this.pass = pass;
        this.pass2Angle = pass.getAosAzimuth();
        this.pass4Angle = pass.getLosAzimuth();
        this.visible = visible;
    }

    /**
     * Both times come straight from the wrapped pass.
     */
    public Date startTime() {
        return pass.getStartTime();
    }

    public Date endTime() {
        return pass.getEndTime();
    }
}

/*
 * Lists the passes of one satellite over one observer and marks which of them can be seen by eye.
 * The constructor builds two predict4java objects from the same element set: a PassPredictor for
 * rise and set times, and a Satellite for the position at each pass's closest approach. getPasses
 * trims the library's list to the requested window, then combines that position's eclipse flag
 * with the sun elevation from sunElevation.
 */
package app.settings.orbit.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.me.g4dpz.satellite.InvalidTleException;
import uk.me.g4dpz.satellite.PassPredictor;
import uk.me.g4dpz.satellite.SatNotFoundException;
import uk.me.g4dpz.satellite.SatPassTime;
import uk.me.g4dpz.satellite.SatPos;
import uk.me.g4dpz.satellite.SatelliteFactory;

/**
 * The passes of one satellite over one place, from predict4java's PassPredictor.
 */
public class PassCalculator {
    public final PassPredictor predictor;
    public final uk.me.g4dpz.satellite.Satellite satellite;
    public final GeoLocation location;

    public PassCalculator(Satellite satellite, GeoLocation location)
            throws InvalidTleException, SatNotFoundException {
        // The station is built once here and kept for the predictor's whole life.
        this.predictor = new PassPredictor(satellite.toTle(), location.toStation());
        this.satellite = SatelliteFactory.createSatellite(satellite.toTle());
        this.location = location;
    }

    /**
     * The passes that begin within the given hours from start. predict4java adds the first pass
     * after that time too (for an object that never rises, years later), which is left out.
     * A pass is visible when the satellite is sunlit at its highest point while the sun is below
     * the observer's horizon.
     */
    public List<PassInfo> getPasses(Date start, int hours, boolean windBack)
            throws InvalidTleException, SatNotFoundException {
        List<PassInfo> passes = new ArrayList<>();
        // The long literal keeps the product in long arithmetic; 24 hours gives 86,400,000 ms,
        // while an int product would overflow past 596 hours.
        Date end = new Date(start.getTime() + hours * 3600000L);
        for (SatPassTime pass : predictor.getPasses(start, hours, windBack)) {
            // Stops at the first pass that starts after the window, which relies on the list
            // running in time order; a pass starting exactly at end is kept, because after is
            // strict.
            if (pass.getStartTime().after(end)) {
                break;
            }
            SunlitPosition position = new SunlitPosition();
            position.copy(satellite.getPosition(location.toStation(), pass.getTCA()));
            // Both conditions are taken at the time of closest approach. The sun counts as down at
            // any elevation below zero, with no allowance for refraction or twilight.
            passes.add(new PassInfo(pass, position.isSunlit()
                    && sunElevation(location, pass.getTCA()) < 0));
        }
        return passes;
    }

    /**
     * The sun's elevation in radians at a place and time, from the low-precision solar
     * coordinates of the Astronomical Almanac (about 0.01° from 1950 to 2050).
     */
    public static double sunElevation(GeoLocation location, Date date) {
        // days from J2000.0, 2000-01-01 12:00 UT
        double days = date.getTime() / 86400000.0 - 10957.5;
        // At days = 0 the mean anomaly is 357.529° and the obliquity 23.439°. The large degree
        // values that build up over long spans need no reduction, since sin and cos are periodic.
        double meanAnomaly = Math.toRadians(357.529 + 0.98560028 * days);
        double eclipticLongitude = Math.toRadians(280.459 + 0.98564736 * days
                + 1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439 - 0.00000036 * days);
        double rightAscension = Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude));
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude));
        // Local sidereal angle, taken as the Greenwich value plus the observer's east longitude in
        // degrees, minus the sun's right ascension.
        double hourAngle = Math.toRadians(280.46061837 + 360.98564736629 * days
                + location.longitude) - rightAscension;
        double latitude = Math.toRadians(location.latitude);
        // sin h = sin φ sin δ + cos φ cos δ cos H, with φ the observer's latitude in radians.
        return Math.asin(Math.sin(latitude) * Math.sin(declination)
                + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle));
    }

    /**
     * Reads the eclipse flag that predict4java sets on a position (and copies) but keeps
     * protected.
     */
    public static class SunlitPosition extends SatPos {
        public boolean isSunlit() {
            return !isEclipsed();
        }
    }
}

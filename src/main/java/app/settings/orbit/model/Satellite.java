/*
 * Holds one orbital element set as immutable fields and writes it back out as the three-line TLE
 * that predict4java reads, so the orbit classes can build their predictors from it. Satellites
 * sort by name.
 */
package app.settings.orbit.model;

import java.util.Locale;

import uk.me.g4dpz.satellite.TLE;

/**
 * One element set, read from a TLE or an OMM record. id and noradId are both the NORAD number;
 * year is the four-digit launch year.
 */
public class Satellite implements Comparable<Satellite> {
    public final String name;
    public final int noradId;
    public final int id;
    public final String classification;
    public final String year;
    public final String intlDesignator;
    public final int epochYear;
    public final double epochDay;
    public final double meanMotionDot;
    public final double meanMotionDdot;
    public final double bstar;
    public final int ephemerisType;
    public final int elementSetNo;
    public final double inclination;
    public final double raan;
    public final double eccentricity;
    public final double argPerigee;
    public final double meanAnomaly;
    public final double meanMotion;
    public final int revAtEpoch;

    public Satellite(String name, String meanElementTheory, int noradId, String classification,
                     String year, String launchYear, String launchNumber, String launchPiece,
                     String intlDesignator, int epochYear, double epochDay, double meanMotionDot,
                     double meanMotionDdot, double bstar, int ephemerisType, int elementSetNo,
                     double inclination, double raan, double eccentricity, double argPerigee,
                     double meanAnomaly, double meanMotion, int revAtEpoch) {
        this.name = name;
        this.noradId = noradId;
        this.id = noradId;
        this.classification = classification;
        this.year = year;
        this.intlDesignator = intlDesignator;
        this.epochYear = epochYear;
        this.epochDay = epochDay;
        this.meanMotionDot = meanMotionDot;
        this.meanMotionDdot = meanMotionDdot;
        this.bstar = bstar;
        this.ephemerisType = ephemerisType;
        this.elementSetNo = elementSetNo;
        this.inclination = inclination;
        this.raan = raan;
        this.eccentricity = eccentricity;
        this.argPerigee = argPerigee;
        this.meanAnomaly = meanAnomaly;
        this.meanMotion = meanMotion;
        this.revAtEpoch = revAtEpoch;
    }

    @Override
    public int compareTo(Satellite other) {
        // Plain String order, so case matters, and two satellites with the same name compare as
        // equal.
        return name.compareTo(other.name);
    }

    /**
     * The element set as the three lines predict4java reads, column for column. The checksum
     * column is left out, as predict4java does not read it, and a NORAD number above 99999, which
     * five columns cannot hold, is written as 99999 (the propagation does not use it).
     */
    public TLE toTle() {
        // Locale.US keeps a point as the decimal separator whatever the default locale is. %012.8f
        // writes an epoch day of 91.5 as 091.50000000. %1.1s and %-8.8s cut or pad the
        // classification and designator to their columns. The first-derivative field drops the
        // leading zero of %.8f, so -0.00001234 becomes -.00001234.
        String line1 = String.format(Locale.US, "1 %05d%1.1s %-8.8s %02d%012.8f %s%s %s %s %d %4d",
                Math.min(noradId, 99999), classification, intlDesignator, epochYear % 100, epochDay,
                meanMotionDot < 0 ? "-" : " ",
                String.format(Locale.US, "%.8f", Math.abs(meanMotionDot)).substring(1),
                toExponentField(meanMotionDdot), toExponentField(bstar), ephemerisType,
                elementSetNo % 10000);
        // Eccentricity goes out as seven digits with an assumed leading point: 0.0001234 becomes
        // 0001234 through round(1234.0).
        String line2 = String.format(Locale.US, "2 %05d %8.4f %8.4f %07d %8.4f %8.4f %11.8f%5d",
                Math.min(noradId, 99999), inclination, raan, Math.round(eccentricity * 1e7),
                argPerigee, meanAnomaly, meanMotion, revAtEpoch);
        return new TLE(new String[] {name, line1, line2});
    }

    /**
     * A sign, five digits with an assumed leading point and the exponent: 3.4123e-5 is
     * " 34123-4".
     */
    private static String toExponentField(double value) {
        // The exponent is one more than the floor of log10, so the mantissa falls in 0.1..1. For
        // 3.4123e-5, log10 ≈ -4.47, the floor is -5 and the exponent -4, and the mantissa is
        // round(3.4123e-5 · 10⁹) = 34123. Zero takes exponent 0 and yields " 00000-0".
        int exponent = value == 0 ? 0 : (int) Math.floor(Math.log10(Math.abs(value))) + 1;
        long mantissa = Math.round(Math.abs(value) * Math.pow(10, 5 - exponent));
        // Rounding can carry into a sixth digit: 9.99996e-5 gives exponent -4 and mantissa
        // round(99999.6) = 100000, which becomes 10000 with exponent -3, the same value.
        if (mantissa > 99999) {
            mantissa /= 10;
            exponent++;
        }
        // An exponent of zero prints with a minus sign, as in " 50000-0" for 0.5.
        return String.format(Locale.US, "%s%05d%s%d", value < 0 ? "-" : " ", mantissa,
                exponent > 0 ? "+" : "-", Math.abs(exponent));
    }
}

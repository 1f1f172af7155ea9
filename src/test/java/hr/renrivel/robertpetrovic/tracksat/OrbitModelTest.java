/*
 * Compares the app's orbit model with predict4java for one fixed TLE, observer and start time. It
 * checks a single computed position with its derived fields, and the list of passes over a
 * 120-hour window together with their visibility flags. parsedIss goes through
 * AppUtils.parseTleStream, so TLE parsing is covered as well.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.SatelliteListItem;
import app.settings.orbit.model.GeoLocation;
import app.settings.orbit.model.OrbitPredictors;
import app.settings.orbit.model.PassCalculator;
import app.settings.orbit.model.PassInfo;
import app.settings.orbit.model.Satellite;
import app.tracking.util.AppUtils;
import uk.me.g4dpz.satellite.GroundStationPosition;
import uk.me.g4dpz.satellite.PassPredictor;
import uk.me.g4dpz.satellite.SatPassTime;
import uk.me.g4dpz.satellite.SatPos;
import uk.me.g4dpz.satellite.SatelliteFactory;
import uk.me.g4dpz.satellite.TLE;

@RunWith(RobolectricTestRunner.class)
public class OrbitModelTest {

    // the ISS on 2008-09-20
    static final String[] ISS = {"ISS (ZARYA)",
            "1 25544U 98067A   08264.51782528 -.00002182  00000-0 -11606-4 0  2927",
            "2 25544  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563537"};
    // Zagreb, 120 m
    static final GeoLocation ZAGREB = new GeoLocation(45.815, 15.982, 120);
    static final Date START = new Date(1222000000000L); // 2008-09-21 12:26:40 UTC

    static Satellite parsedIss() throws Exception {
        // The three TLE lines are joined with newlines into one stream, and the first parsed
        // satellite is returned.
        ArrayList<Satellite> satellites = AppUtils.parseTleStream(
                new ByteArrayInputStream(String.join("\n", ISS).getBytes()));
        return satellites.get(0);
    }

    @Test
    public void predictedPositionAgreesWithPredict4java() throws Exception {
        Satellite iss = parsedIss();
        SatelliteListItem item = new SatelliteListItem(iss, OrbitPredictors.create(iss));
        // predict computes for the given observer and time; updatePosition then copies the result
        // into the item fields read below.
        item.source.predict(ZAGREB, START);
        item.updatePosition();

        SatPos expected = SatelliteFactory.createSatellite(new TLE(ISS))
                .getPosition(new GroundStationPosition(45.815, 15.982, 120), START);
        double longitude = Math.toDegrees(expected.getLongitude());
        assertEquals(Math.toDegrees(expected.getLatitude()), item.position.latitude, 1e-9);
        // Longitude is converted from predict4java's 0–360° range to −180–180° before comparing.
        assertEquals(longitude > 180 ? longitude - 360 : longitude, item.position.longitude, 1e-9);
        assertEquals(expected.getAltitude(), item.altitude, 1e-9);
        assertEquals(expected.getRange(), item.range, 1e-9);
        assertEquals(Math.toDegrees(expected.getElevation()), item.elevation, 1e-9);
        assertEquals(7.69, item.speed, 0.01);
        // The period is seconds per day divided by the mean motion in revolutions per day: 86400 /
        // 15.72125391 ≈ 5495.7 s, about 91.6 minutes.
        assertEquals(86400 / 15.72125391, item.period, 1e-6);
    }

    @Test
    public void passesOverZagrebAgreeWithPredict4javaAndTellVisibleOnes() throws Exception {
        // Both calculators get the same start, the 120-hour window and the same false flag, so
        // their lists can be compared item by item.
        List<PassInfo> passes = new PassCalculator(parsedIss(), ZAGREB).getPasses(START, 120, false);

        List<SatPassTime> expected = new PassPredictor(new TLE(ISS),
                new GroundStationPosition(45.815, 15.982, 120)).getPasses(START, 120, false);
        // predict4java adds the first pass that begins after the 120 hours
        assertEquals(expected.size() - 1, passes.size());
        // Start and end times must match exactly; pass2Angle must equal the AOS azimuth and
        // pass4Angle the LOS azimuth.
        for (int i = 0; i < passes.size(); i++) {
            assertEquals(expected.get(i).getStartTime(), passes.get(i).startTime());
            assertEquals(expected.get(i).getEndTime(), passes.get(i).endTime());
            assertEquals(expected.get(i).getAosAzimuth(), passes.get(i).pass2Angle);
            assertEquals(expected.get(i).getLosAzimuth(), passes.get(i).pass4Angle);
        }
        // 17:10 UTC, after sunset with the ISS still in sunlight
        assertEquals(new Date(1222017000000L), passes.get(0).startTime());
        assertTrue(passes.get(0).visible);
        // 20:20 UTC, the ISS in the Earth's shadow
        assertEquals(new Date(1222028430000L), passes.get(2).startTime());
        assertFalse(passes.get(2).visible);
        // 16:02 UTC next day, before sunset
        assertEquals(new Date(1222099355000L), passes.get(6).startTime());
        assertFalse(passes.get(6).visible);
    }
}

/*
 * Robolectric tests of how the app downloads, parses and hands out satellite data. They cover the
 * first start's downloads, a failed database download, the downloader's thread pool on a larger
 * processor count, an OMM epoch on a daylight-saving switch day, each data source in turn, the
 * favorites source and a broken file. load() reruns the loader for a chosen source on a worker
 * thread, then drains the main looper, so the activity's list is read only after the loader's
 * posted work has run.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;


import app.favorite.Favorite;
import app.pool.ThreadPoolHolder;
import app.settings.TleLoadTask;
import app.settings.orbit.model.Satellite;
import app.tracking.util.AppUtils;
import hr.renrivel.robertpetrovic.tracksat.room_storage.favorites.AppDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The data path against the local data server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class DataLoadingTest {

    @Before
    public void setUp() throws Exception {
        new NavigationTest().setUp();
    }

    /** A fresh start: the intro downloads every file and hands the default source to the 2D map. */
    static TrackSat start() {
        return NavigationTest.started(Robolectric.buildActivity(TrackSat.class));
    }

    /** Re-reads the saved source as a recreation does, on a worker thread. */
    static List<String> load(TrackSat activity, String source) throws InterruptedException {
        activity.prefs.saveString("DATA_SOURCE_KEY", source);
        // The loader receives every source value from the array resource; the saved key picks
        // which one it loads.
        ArrayList<String> sources = new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.data_sources_values)));
        Thread worker = new Thread(new TleLoadTask(activity, sources, new Bundle()));
        worker.start();
        // join waits for the loader to finish, and idling the main looper then runs whatever it
        // posted back, so satellites holds the new list.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        return names(activity.satellites);
    }

    static List<String> names(List<Satellite> satellites) {
        List<String> names = new ArrayList<>();
        for (Satellite satellite : satellites) names.add(satellite.name);
        return names;
    }

    @Test
    public void freshStartDownloadsAndParsesTheDefaultSource() throws Exception {
        TrackSat activity = start();
        assertEquals(Arrays.asList("ISS (ZARYA)", "CSS (TIANHE)", "ISS (NAUKA)"), names(activity.satellites));
        // The 2D map fragment must hold the same names in the same order.
        assertEquals(names(activity.satellites), names(activity.mapFragment.satellites));
        // Each downloaded file must exist in the external files directory and be non-empty; the
        // file name serves as the failure message.
        for (String file : new String[] {"stations.tle", "visual.xml", "amateur.tle", "db_version.json", "sat_info.db"}) {
            assertTrue(file, new File(activity.getExternalFilesDir(null), file).length() > 0);
        }
    }

    @Test
    public void aFailedDatabaseDownloadKeepsTheOldVersionSoTheNextStartSyncsAgain() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File database = new File(dir, "sat_info.db");
        assertTrue(database.mkdirs()); // the database file cannot be written
        start();
        // With the database not saved, the version file stays absent, so the next start finds no
        // stored version and downloads again.
        assertFalse(new File(dir, "db_version.json").exists());

        // Removing the empty directory lets the second start write the database and then its
        // version file.
        assertTrue(database.delete());
        start();
        assertTrue(database.length() > 0);
        assertTrue(new File(dir, "db_version.json").length() > 0);
    }

    /** The downloader's pool, built in a JVM that reports 12 processors as a larger device does. */
    @Test
    public void theDownloadPoolIsBuiltWithMoreThanTenProcessors() throws Exception {
        // A child JVM on the same classpath, because ActiveProcessorCount can only be set when a
        // JVM starts; redirectErrorStream folds any stack trace into the output used as the
        // failure message.
        Process jvm = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-XX:ActiveProcessorCount=12", "-cp", System.getProperty("java.class.path"), PoolOnTwelveProcessors.class.getName())
                .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from stalling on a full pipe.
        String output = new String(jvm.getInputStream().readAllBytes());
        // An uncaught exception in the ThreadPoolHolder constructor ends the child with a non-zero
        // exit code.
        assertEquals(output, 0, jvm.waitFor());
    }

    public static class PoolOnTwelveProcessors {
        public static void main(String[] args) {
            new ThreadPoolHolder();
        }
    }

    @Test
    public void ommEpochOnADaylightSavingSwitchDayKeepsItsClockTime() throws Exception {
        // 12:00 on 31 March 2024, day 91, when the clocks in Zagreb went forward at 02:00
        String omm = new String(Files.readAllBytes(new File("stubs/server/data/visual.xml").toPath()))
                .replace("2026-12-13T18:42:51.376512", "2024-03-31T12:00:00.000000");
        // The default zone is saved so it can be put back afterwards.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zagreb"));
        try {
            Satellite hubble = AppUtils.parseXmlElements(new ByteArrayInputStream(omm.getBytes()), "omm").get(0);
            // Day 91 plus 12 of 24 hours is 91.5. A one-hour shift from the switch would move it
            // by 1/24 ≈ 0.0417, far beyond the 1e-9 tolerance.
            assertEquals(91.5, hubble.epochDay, 1e-9);
        } finally {
            // The default zone is JVM-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tleOmmAndZipSourcesLoad() throws Exception {
        TrackSat activity = start();
        // All three loads reuse one activity, and the names come in file order.
        assertEquals(Arrays.asList("HST", "ENVISAT", "NOAA 19"), load(activity, "visual.xml"));
        assertEquals(Arrays.asList("AO-07", "SO-50", "RS-44"), load(activity, "amateur.tle"));
        assertEquals(Arrays.asList("ISS (ZARYA)", "CSS (TIANHE)", "ISS (NAUKA)"), load(activity, "stations.tle"));
    }

    @Test
    public void favoritesSourceListsOnlyFavorites() throws Exception {
        TrackSat activity = start();
        Favorite hubble = new Favorite();
        hubble.id = 20580;
        Favorite oscar7 = new Favorite();
        oscar7.id = 7530;
        // Clearing the singleton makes getInstance build a fresh database.
        AppDatabase.instance = null; // a database of this test's own
        // get() blocks until the insert has finished. Only ids are stored, so the names in the
        // result come from the satellite data, not from the favorites rows.
        AppDatabase.executor.submit(() -> AppDatabase.getInstance(activity).favoriteDao().insertAll(hubble, oscar7)).get();
        assertEquals(Arrays.asList("HST", "AO-07"), load(activity, "favorites"));
    }

    @Test
    public void brokenFileIsReportedAndSkipped() throws Exception {
        TrackSat activity = start();
        // An unclosed root element makes the XML unparseable.
        Files.write(new File(activity.getExternalFilesDir(null), "visual.xml").toPath(), "<ndm><omm>".getBytes());
        // The broken file yields an empty list rather than an exception, together with a toast.
        assertEquals(Arrays.asList(), load(activity, "visual.xml"));
        assertEquals(activity.getString(R.string.tracksat_cannot_parse_file), ShadowToast.getTextOfLatestToast());
    }
}

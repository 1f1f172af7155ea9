/*
 * Robolectric tests of the two Room databases. They check that favorites are inserted, listed and
 * deleted, that the satellite-info singleton is kept while external storage is unavailable, and
 * that info rows are read from a file laid down beforehand. Both singletons are closed and cleared
 * before and after each test. DAO calls go through each database's executor, and get() waits for
 * the result, so any failure there surfaces as an exception in the test.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.core.DetailRow;
import app.favorite.Favorite;
import app.favorite.FavoriteDao;
import app.satellite.data.SatelliteDao;
import hr.renrivel.robertpetrovic.tracksat.room_storage.favorites.AppDatabase;
import hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info.AppDatabaseSatInfo;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    static Favorite favorite(int id, String name) {
        Favorite favorite = new Favorite();
        favorite.id = id;
        favorite.name = name;
        return favorite;
    }

    /** The singletons would outlive the files of the test that built them. */
    @Before
    @After
    public void forgetDatabases() {
        // Closing first releases the open database before the reference is dropped; the null
        // checks cover a test that never built one.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
        }
        if (AppDatabaseSatInfo.instance != null) {
            AppDatabaseSatInfo.instance.close();
        }
        AppDatabase.instance = null;
        AppDatabaseSatInfo.instance = null;
    }

    @Test
    public void favoritesAreInsertedListedByIdAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteDao dao = AppDatabase.getInstance(context).favoriteDao();
        // Room refuses the main thread, so the DAO runs on the app's database executor
        AppDatabase.executor.submit(() -> dao.insertAll(
                favorite(25544, "ISS (ZARYA)"), favorite(20580, "HST"))).get();
        // Ids come back in ascending order, though 25544 was inserted first.
        assertArrayEquals(new int[] {20580, 25544},
                AppDatabase.executor.submit(dao::getAllIds).get());
        // Lookup by id returns only the matching row.
        List<Favorite> found = AppDatabase.executor.submit(
                () -> dao.getFavoritesByIds(new int[] {25544})).get();
        assertEquals(1, found.size());
        assertEquals("ISS (ZARYA)", found.get(0).name);

        AppDatabase.executor.submit(() -> dao.deleteById(25544)).get();
        assertArrayEquals(new int[] {20580}, AppDatabase.executor.submit(dao::getAllIds).get());
    }

    @Test
    public void theBuiltInfoDatabaseIsReturnedWhileSharedStorageIsUnavailable() {
        Context context = RuntimeEnvironment.getApplication();
        AppDatabaseSatInfo built = AppDatabaseSatInfo.getInstance(context);
        // A context whose getExternalFilesDir returns null, as when shared storage is unmounted.
        Context unmounted = new ContextWrapper(context) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        // assertSame demands the very object built above, not a new instance.
        assertSame(built, AppDatabaseSatInfo.getInstance(unmounted));
    }

    @Test
    public void infoRowsAreReadFromTheCopiedSatInfoFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the file the app downloads, with the table AppDatabaseSatInfo_Impl expects
        SQLiteDatabase file = SQLiteDatabase.openOrCreateDatabase(
                new File(context.getExternalFilesDir(null), "sat_info.db"), null);
        // The table matches Room's expected schema column for column, so opening the file passes
        // Room's schema check.
        file.execSQL("CREATE TABLE `SatelliteInfo` (`id` INTEGER NOT NULL, `name_alternate` TEXT, `name_official` TEXT, `country_origin` TEXT, `country_operator` TEXT, `owner` TEXT, `users` TEXT, `purpose` TEXT, `purpose_detailed` TEXT, `orbit_class` TEXT, `orbit_type` TEXT, `longitude` TEXT, `perigee` TEXT, `apogee` TEXT, `eccentricity` TEXT, `inclination` TEXT, `period` TEXT, `mass_launch` TEXT, `mass_dry` TEXT, `power` TEXT, `launch_date` TEXT, `expected_lifetime` TEXT, `contractor` TEXT, `contractor_country` TEXT, `launch_site` TEXT, `launch_vehicle` TEXT, `number_cospar` TEXT, `number_norad` TEXT, `comments_1` TEXT, `comments_2` TEXT, `comments_3` TEXT, PRIMARY KEY(`id`))");
        file.execSQL("INSERT INTO SatelliteInfo (id, name_alternate, orbit_class, orbit_type, number_norad)"
                + " VALUES (1, 'Zarya', 'LEO', 'Non-Polar Inclined', '25544'), (2, 'Hubble', 'LEO', '', '20580')");
        // Sets the file's user_version to 1 before Room opens it.
        file.setVersion(1);
        // The file is closed so that Room can open it afresh.
        file.close();

        SatelliteDao dao = AppDatabaseSatInfo.getInstance(context).satelliteInfoDao();
        List<DetailRow> rows = AppDatabaseSatInfo.executor.submit(
                () -> dao.getDetailRows(25544)).get();

        // getDetailRows yields eleven rows for this record. The alternate name comes first, the
        // NORAD number second, and the orbit class and type, joined by " | ", third.
        assertEquals(11, rows.size());
        assertEquals("Alternate name", rows.get(0).title);
        assertEquals("Zarya", rows.get(0).subtitle);
        assertEquals("25544", rows.get(1).subtitle);
        assertEquals("LEO | Non-Polar Inclined", rows.get(2).subtitle);
        // Lookup by NORAD number finds the single row for 20580.
        assertEquals(1, AppDatabaseSatInfo.executor.submit(
                () -> dao.getSatellitesByNorad(20580)).get().size());
    }
}

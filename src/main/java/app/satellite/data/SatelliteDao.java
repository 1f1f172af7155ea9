/*
 * Turns rows of the SatelliteInfo table, matched by NORAD number, into results for callers, all as
 * blocking reads on the given Room database. getDetailRows lets SQL build one labelled caption and
 * value pair per field group, so the Java side only copies two columns into DetailRow objects,
 * while getSatellitesByNorad walks every column of the full rows. Both methods follow the same
 * steps: acquire a pooled query, bind the number, run it through DBUtil, read the cursor, then
 * close the cursor and release the query in a finally block.
 */
package app.satellite.data;

import android.database.Cursor;

import app.core.DetailRow;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads entries of the SatelliteInfo table by their NORAD number.
 */
public final class SatelliteDao {
    /**
     * Database that every query runs against; it is fixed at construction and shared by both
     * methods, so all calls on one instance go to the same database.
     */
    public final RoomDatabase database;

    /**
     * Takes the database without checking it; a null one fails only when a method runs.
     */
    public SatelliteDao(RoomDatabase database) {
        this.database = database;
    }

    /**
     * Returns caption and value pairs for each satellite whose NORAD number matches, or an empty
     * list when none does.
     */
    public List<DetailRow> getDetailRows(int noradId) {
        // Each of the 11 sub-selects emits one row per matching satellite with a fixed sort number
        // and caption; the outer query orders them by id, then nr, so each satellite's rows come
        // together in caption order. Empty parts become NULL through nullif, and a NULL absorbs
        // any separator or unit joined to it, which coalesce then turns into an empty string:
        // orbit_class 'LEO' with an empty orbit_type gives 'LEO', not 'LEO | '. Launch site and
        // vehicle keep their ' | ' even when both are empty.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT caption, value from (SELECT id, 1 as nr, 'Alternate name' as caption, coalesce(nullif(name_alternate, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 2 as nr, 'NORAD ID' as caption, coalesce(nullif(number_norad, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 3 as nr, 'Orbit class & type' as caption, coalesce(nullif(orbit_class, ''), '') || coalesce(' | ' || nullif(orbit_type, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 4 as nr, 'Country origin & operator' as caption, coalesce(nullif(country_origin, ''), '') || coalesce(' | ' || nullif(country_operator, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 5 as nr, 'Purpose' as caption, coalesce(nullif(purpose, '') || '. ', '') || coalesce(nullif(purpose_detailed, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 7 as nr, 'Period & Inclination & Eccentricty' as caption, coalesce(nullif(period, '') || 'min', '') || coalesce(' | ' || nullif(inclination, '') || '°', '') || coalesce(' | ' || nullif(eccentricity, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 8 as nr, 'Launch mass & Dry mass & Power' as caption, coalesce(nullif(mass_launch, '') || 'kg', '') || coalesce(' | ' || nullif(mass_dry, '') || 'kg', '') || coalesce(' | Power: ' || nullif(power, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 9 as nr, 'Launch date & Expected lifetime' as caption, coalesce(nullif(launch_date, ''), '') || coalesce(' | ' || nullif(expected_lifetime, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 10 as nr, 'Contractor' as caption, coalesce(nullif(contractor, ''), '') || coalesce(' - ' || nullif(contractor_country, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 11 as nr, 'Launch site & vehicle' as caption, coalesce(nullif(launch_site, ''), '') || ' | ' || coalesce(nullif(launch_vehicle, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ? " +
                "UNION ALL " +
                "SELECT id, 12 as nr, 'Comments' as caption, coalesce(nullif(comments_1, '') || '\n', '') || coalesce(nullif(comments_2, '') || '\n', '') || coalesce(nullif(comments_3, ''), '') as value FROM SatelliteInfo WHERE trim(lower(number_norad)) LIKE ?" +
                ")a order by id, nr",
                11);
        //the same NORAD number is bound to every sub-select
        long norad = noradId;
        // Placeholders are numbered from 1 and must stay 11, matching the count passed to acquire
        // and the ? marks; LIKE compares the number as text with no wildcards, so 25544 matches a
        // stored ' 25544 ' after trim.
        query.bindLong(1, norad);
        query.bindLong(2, norad);
        query.bindLong(3, norad);
        query.bindLong(4, norad);
        query.bindLong(5, norad);
        query.bindLong(6, norad);
        query.bindLong(7, norad);
        query.bindLong(8, norad);
        query.bindLong(9, norad);
        query.bindLong(10, norad);
        query.bindLong(11, norad);
        // Room's check that this blocking read is not made inside a suspending transaction; it
        // throws instead of running the query.
        database.assertNotSuspendingTransaction();
        // Runs the query at once on the calling thread; no cancellation signal is passed.
        Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList<DetailRow> list;
        try {
            // Throws if the result lacks either column, so renaming an alias in the SQL breaks
            // this lookup.
            int indexCaption = CursorUtil.getColumnIndexOrThrow(cursor, "caption");
            int indexValue = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            // Sized to the row count, so the list does not regrow while it is filled.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Both strings come out non-null, because every value expression ends in a
                // coalesce or in a concatenation of coalesced parts.
                String caption = cursor.getString(indexCaption);
                String value = cursor.getString(indexValue);
                list.add(new DetailRow(caption, value));
            }
        } finally {
            // Closing the cursor and then releasing the query runs even when reading throws; after
            // release the pooled query object must not be used again.
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Returns one SatelliteInfo per row whose NORAD number matches, in the database's row order
     * since the query has no ORDER BY; the list is empty when nothing matches.
     */
    public List<SatelliteInfo> getSatellitesByNorad(int noradId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SatelliteInfo WHERE trim(lower(number_norad)) like ?", 1);
        // Same text match as in getDetailRows, but with a single placeholder.
        query.bindLong(1, noradId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList<SatelliteInfo> list;
        try {
            // Each lookup throws if the column is missing, so all 31 names here must exist in the
            // table's result.
            int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int indexNameAlternate = CursorUtil.getColumnIndexOrThrow(cursor, "name_alternate");
            int indexNameOfficial = CursorUtil.getColumnIndexOrThrow(cursor, "name_official");
            int indexCountryOrigin = CursorUtil.getColumnIndexOrThrow(cursor, "country_origin");
            int indexCountryOperator = CursorUtil.getColumnIndexOrThrow(cursor, "country_operator");
            int indexOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            int indexUsers = CursorUtil.getColumnIndexOrThrow(cursor, "users");
            int indexPurpose = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
            int indexPurposeDetailed = CursorUtil.getColumnIndexOrThrow(cursor, "purpose_detailed");
            int indexOrbitClass = CursorUtil.getColumnIndexOrThrow(cursor, "orbit_class");
            int indexOrbitType = CursorUtil.getColumnIndexOrThrow(cursor, "orbit_type");
            int indexLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int indexPerigee = CursorUtil.getColumnIndexOrThrow(cursor, "perigee");
            int indexApogee = CursorUtil.getColumnIndexOrThrow(cursor, "apogee");
            int indexEccentricity = CursorUtil.getColumnIndexOrThrow(cursor, "eccentricity");
            int indexInclination = CursorUtil.getColumnIndexOrThrow(cursor, "inclination");
            int indexPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "period");
            int indexMassLaunch = CursorUtil.getColumnIndexOrThrow(cursor, "mass_launch");
            int indexMassDry = CursorUtil.getColumnIndexOrThrow(cursor, "mass_dry");
            int indexPower = CursorUtil.getColumnIndexOrThrow(cursor, "power");
            int indexLaunchDate = CursorUtil.getColumnIndexOrThrow(cursor, "launch_date");
            int indexExpectedLifetime = CursorUtil.getColumnIndexOrThrow(cursor, "expected_lifetime");
            int indexContractor = CursorUtil.getColumnIndexOrThrow(cursor, "contractor");
            int indexContractorCountry = CursorUtil.getColumnIndexOrThrow(cursor, "contractor_country");
            int indexLaunchSite = CursorUtil.getColumnIndexOrThrow(cursor, "launch_site");
            int indexLaunchVehicle = CursorUtil.getColumnIndexOrThrow(cursor, "launch_vehicle");
            int indexNumberCospar = CursorUtil.getColumnIndexOrThrow(cursor, "number_cospar");
            int indexNumberNorad = CursorUtil.getColumnIndexOrThrow(cursor, "number_norad");
            int indexComments1 = CursorUtil.getColumnIndexOrThrow(cursor, "comments_1");
            int indexComments2 = CursorUtil.getColumnIndexOrThrow(cursor, "comments_2");
            int indexComments3 = CursorUtil.getColumnIndexOrThrow(cursor, "comments_3");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A fresh object per row, added to the list whatever the reads return.
                SatelliteInfo info = new SatelliteInfo();
                //every column is read, but the entity keeps none of the values
                cursor.getInt(indexId);
                cursor.getString(indexNameAlternate);
                cursor.getString(indexNameOfficial);
                cursor.getString(indexCountryOrigin);
                cursor.getString(indexCountryOperator);
                cursor.getString(indexOwner);
                cursor.getString(indexUsers);
                cursor.getString(indexPurpose);
                cursor.getString(indexPurposeDetailed);
                cursor.getString(indexOrbitClass);
                cursor.getString(indexOrbitType);
                cursor.getString(indexLongitude);
                cursor.getString(indexPerigee);
                cursor.getString(indexApogee);
                cursor.getString(indexEccentricity);
                cursor.getString(indexInclination);
                cursor.getString(indexPeriod);
                cursor.getString(indexMassLaunch);
                cursor.getString(indexMassDry);
                cursor.getString(indexPower);
                cursor.getString(indexLaunchDate);
                cursor.getString(indexExpectedLifetime);
                cursor.getString(indexContractor);
                cursor.getString(indexContractorCountry);
                cursor.getString(indexLaunchSite);
                cursor.getString(indexLaunchVehicle);
                cursor.getString(indexNumberCospar);
                cursor.getString(indexNumberNorad);
                cursor.getString(indexComments1);
                cursor.getString(indexComments2);
                cursor.getString(indexComments3);
                list.add(info);
            }
        } finally {
            // Runs on every exit path, including a failed column lookup, so no cursor or pooled
            // query leaks.
            cursor.close();
            query.release();
        }
        return list;
    }
}

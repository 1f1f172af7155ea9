/*
 * Supplies the Room database for the single SatelliteInfo table: it builds the SQLite open helper,
 * describes and checks the table layout, tracks changes to that table, wipes its rows, and hands
 * out the data-access object. createOpenHelper wraps a delegate whose callbacks create the tables
 * on a fresh database, drop them on destructive migration, compare the on-disk table against the
 * expected column map, and pass create and open events on to any registered callbacks. The helper
 * is built from the name and factory carried in the configuration. The DAO is created lazily, once
 * per database instance, and then shared by all callers.
 */
package hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.satellite.data.SatelliteDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabaseSatInfo_Impl extends AppDatabaseSatInfo {
  /**
   * Cached DAO; volatile so that the unlocked null check in satelliteInfoDao only ever sees a
   * fully constructed instance.
   */
  public volatile SatelliteDao _satelliteDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The first hash string after the delegate is the
    // same one createAllTables stores in room_master_table, and RoomOpenHelper checks the stored
    // value against these hashes when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except id is nullable TEXT, including numeric-looking ones such as perigee
        // and mass_launch. IF NOT EXISTS leaves a table that is already present untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SatelliteInfo` (`id` INTEGER NOT NULL, `name_alternate` TEXT, `name_official` TEXT, `country_origin` TEXT, `country_operator` TEXT, `owner` TEXT, `users` TEXT, `purpose` TEXT, `purpose_detailed` TEXT, `orbit_class` TEXT, `orbit_type` TEXT, `longitude` TEXT, `perigee` TEXT, `apogee` TEXT, `eccentricity` TEXT, `inclination` TEXT, `period` TEXT, `mass_launch` TEXT, `mass_dry` TEXT, `power` TEXT, `launch_date` TEXT, `expected_lifetime` TEXT, `contractor` TEXT, `contractor_country` TEXT, `launch_site` TEXT, `launch_vehicle` TEXT, `number_cospar` TEXT, `number_norad` TEXT, `comments_1` TEXT, `comments_2` TEXT, `comments_3` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed key 42 plus INSERT OR REPLACE keep the stored identity hash to a single row,
        // however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '94564cff35e326e00f1996eeaef8ece7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped here. Registered callbacks are then told that a
        // destructive migration wiped the data.
        _db.execSQL("DROP TABLE IF EXISTS `SatelliteInfo`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before the invalidation tracker is initialised and before
        // callbacks run, so both can use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step, so FTS sync triggers are removed before the schema is
        // changed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Initial capacity 31 equals the number of columns put below: id plus thirty TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsSatelliteInfo = new HashMap<String, TableInfo.Column>(31);
        // For id, notNull is true and primary-key position is 1. Every other column passes false
        // and 0, meaning nullable and not part of the key.
        _columnsSatelliteInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("name_alternate", new TableInfo.Column("name_alternate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("name_official", new TableInfo.Column("name_official", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("country_origin", new TableInfo.Column("country_origin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("country_operator", new TableInfo.Column("country_operator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("users", new TableInfo.Column("users", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("purpose", new TableInfo.Column("purpose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("purpose_detailed", new TableInfo.Column("purpose_detailed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("orbit_class", new TableInfo.Column("orbit_class", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("orbit_type", new TableInfo.Column("orbit_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("perigee", new TableInfo.Column("perigee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("apogee", new TableInfo.Column("apogee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("eccentricity", new TableInfo.Column("eccentricity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("inclination", new TableInfo.Column("inclination", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("period", new TableInfo.Column("period", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("mass_launch", new TableInfo.Column("mass_launch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("mass_dry", new TableInfo.Column("mass_dry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("power", new TableInfo.Column("power", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("launch_date", new TableInfo.Column("launch_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("expected_lifetime", new TableInfo.Column("expected_lifetime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("contractor", new TableInfo.Column("contractor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("contractor_country", new TableInfo.Column("contractor_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("launch_site", new TableInfo.Column("launch_site", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("launch_vehicle", new TableInfo.Column("launch_vehicle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("number_cospar", new TableInfo.Column("number_cospar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("number_norad", new TableInfo.Column("number_norad", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("comments_1", new TableInfo.Column("comments_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("comments_2", new TableInfo.Column("comments_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSatelliteInfo.put("comments_3", new TableInfo.Column("comments_3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so the table on disk must also have no foreign keys or indices, or
        // the comparison below fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSatelliteInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSatelliteInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSatelliteInfo = new TableInfo("SatelliteInfo", _columnsSatelliteInfo, _foreignKeysSatelliteInfo, _indicesSatelliteInfo);
        // TableInfo.read takes the layout of the table as it exists in the file. Any difference in
        // a column's name, type, nullability or key position makes equals false, and the failure
        // message includes both descriptions. For example, a copied file that stores perigee as
        // REAL makes validation fail, and the open does not complete.
        final TableInfo _existingSatelliteInfo = TableInfo.read(_db, "SatelliteInfo");
        if (! _infoSatelliteInfo.equals(_existingSatelliteInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SatelliteInfo(hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info.SatelliteInfo).\n"
                  + " Expected:\n" + _infoSatelliteInfo + "\n"
                  + " Found:\n" + _existingSatelliteInfo);
        }
        // A null message together with true marks the schema as valid.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "94564cff35e326e00f1996eeaef8ece7", "526d6fbf3ecd40d80831b9e1e178cae9");
    // The file name comes from configuration.name, which is the name given to the Room builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite helper implementation actually opens
    // the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and only SatelliteInfo is
    // observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SatelliteInfo");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread, because the delete, checkpoint and vacuum below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, so observers are notified once, when it ends, rather
      // than part-way through.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SatelliteInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps come after endTransaction. The full WAL checkpoint writes the deletions into
      // the main file first, so VACUUM can then reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped if an outer transaction is still
      // open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SatelliteDao satelliteInfoDao() {
    // Fast path with no lock once the DAO exists.
    if (_satelliteDao != null) {
      return _satelliteDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null still create only one
        // SatelliteDao.
        if(_satelliteDao == null) {
          _satelliteDao = new SatelliteDao(this);
        }
        return _satelliteDao;
      }
    }
  }
}

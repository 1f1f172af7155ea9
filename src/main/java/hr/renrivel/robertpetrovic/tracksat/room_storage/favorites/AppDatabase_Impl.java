/*
 * Implements the database for a single table, Favorite, with a non-null integer primary key id and
 * a nullable text name, at schema version 1. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops, validates and opens the schema, passing each lifecycle step on to any registered
 * callbacks. The invalidation tracker watches Favorite, clearAllTables empties it, and favoriteDao
 * hands out one shared DAO.
 */
package hr.renrivel.robertpetrovic.tracksat.room_storage.favorites;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.favorite.FavoriteDaoImpl;
import app.favorite.FavoriteDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  public volatile FavoriteDao _favoriteDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version; the two trailing strings are identity hashes Room
    // compares with the one stored in room_master_table to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Favorite` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
        // room_master_table keeps the identity hash of the schema that built this file, checked
        // again on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd898ff4b7a5de309b0cdd9567e36fe75')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Favorite is dropped; registered callbacks are then told the migration was
        // destructive.
        _db.execSQL("DROP TABLE IF EXISTS `Favorite`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file is first created, after createAllTables, so callbacks can seed
        // data.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database here before the invalidation tracker and the loop run.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: id INTEGER, not null, primary-key position 1; name TEXT, nullable,
        // position 0 meaning outside the key; no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorite.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("Favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        // Reads the live table's shape; any difference, including a missing table, fails
        // validation with both shapes in the message.
        final TableInfo _existingFavorite = TableInfo.read(_db, "Favorite");
        if (! _infoFavorite.equals(_existingFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "Favorite(hr.renrivel.examplename.tracksat.room_storage.favorites.Favorite).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d898ff4b7a5de309b0cdd9567e36fe75", "e62d886bd6cb992478dd3dded6622e3f");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Checked before the SQLite configuration is built, so a missing context fails with
    // IllegalArgumentException.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The helper factory taken from the configuration builds the real helper, so the caller's
    // choice of factory decides the SQLite implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are mapped; only Favorite is tracked, so observers hear of
    // changes to its rows.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Favorite");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Rows are deleted inside a transaction; the table itself stays.
      _db.execSQL("DELETE FROM `Favorite`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Sits in finally, so it runs even when the delete fails: a full WAL checkpoint, then
      // VACUUM, which SQLite refuses inside a transaction and is therefore skipped while an outer
      // transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavoriteDao favoriteDao() {
    // The DAO is built lazily. The volatile field plus the recheck under the lock give at most one
    // FavoriteDaoImpl per database instance.
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDaoImpl(this);
        }
        return _favoriteDao;
      }
    }
  }
}

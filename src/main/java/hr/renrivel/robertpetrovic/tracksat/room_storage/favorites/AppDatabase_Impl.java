package hr.renrivel.robertpetrovic.tracksat.room_storage.favorites;

import android.content.Context;

import app.favorite.FavoriteDao_Impl;
import app.favorite.FavoriteModel;

import b.u.e_2;
import b.u.g;
import b.u.m.d_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  public volatile FavoriteModel _favoriteDao;

  @Override
  public b.w.a.c_2 f(b.u.a_2 configuration) {
    final g _openCallback = new g(configuration, new g.a_2(1) {
      // Creates the Favorite table and the table holding the schema identity hash. IF NOT EXISTS
      // lets this run where the tables already exist.
      @Override
      public void a(b.w.a.b_2 _db) {
        ((b.w.a.f.a_2) _db).c.execSQL("CREATE TABLE IF NOT EXISTS `Favorite` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
        b.w.a.f.a_2 db = (b.w.a.f.a_2) _db;
        db.c.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash is the same string as the first hash passed after the callback. The fixed id
        // 42 with OR REPLACE keeps exactly one row.
        db.c.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd898ff4b7a5de309b0cdd9567e36fe75')");
      }

      // Drops the Favorite table, so all stored favorites are lost.
      @Override
      public void b(b.w.a.b_2 _db) {
        ((b.w.a.f.a_2) _db).c.execSQL("DROP TABLE IF EXISTS `Favorite`");
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void c(b.w.a.b_2 _db) {
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void d(b.w.a.b_2 _db) {
        // Stores the opened database on this instance before i(_db) and the loop run.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.i(_db);
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void e(b.w.a.b_2 _db) {
      }

      @Override
      public void f(b.w.a.b_2 _db) {
        b.u.m.b_2.a(_db);
      }

      // Compares the expected Favorite layout built here with the one read from _db. A mismatch
      // returns false with both layouts in the message.
      @Override
      public g.b_2 g(b.w.a.b_2 _db) {
        final HashMap<String, d_2.a_2> _columnsFavorite = new HashMap<String, d_2.a_2>(2);
        // These entries have to agree with the CREATE TABLE above: id is an INTEGER NOT NULL
        // primary key, and name is TEXT that allows null.
        _columnsFavorite.put("id", new d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsFavorite.put("name", new d_2.a_2("name", "TEXT", false, 0, null, 1));
        final HashSet<d_2.b_2> _foreignKeysFavorite = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesFavorite = new HashSet<d_2.d_3>(0);
        final d_2 _infoFavorite = new d_2("Favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        final d_2 _existingFavorite = d_2.a(_db, "Favorite");
        if (! _infoFavorite.equals(_existingFavorite)) {
          return new g.b_2(false, "Favorite(hr.renrivel.examplename.tracksat.room_storage.favorites.Favorite).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        return new g.b_2(true, null);
      }
    }, "d898ff4b7a5de309b0cdd9567e36fe75", "e62d886bd6cb992478dd3dded6622e3f");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // The SQLite configuration needs a context, so this fails here with a clear message instead of
    // later.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final b.w.a.c_2.b_2 _sqliteConfig = new b.w.a.c_2.b_2(_context, _name, _openCallback);
    final b.w.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public e_2 e() {
    return new e_2(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Favorite");
  }

  @Override
  public FavoriteModel favoriteDao() {
    // The DAO is built lazily. The volatile field plus the recheck under the lock give at most one
    // FavoriteDao_Impl per database instance.
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }
}

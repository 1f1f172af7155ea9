package app.favorite;

import android.database.Cursor;

import b.u.f;
import b.u.h;
import b.u.k;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteDaoImpl implements FavoriteDao {
    public final f database;
    public final b.u.b_2<Favorite> insertionAdapter;
    public final k deleteStatement;

    public FavoriteDaoImpl(f database) {
        this.database = database;
        insertionAdapter = new b.u.b_2(database) {
            @Override
            public void d(b.w.a.f.f stmt, Object value) {
                Favorite favorite = (Favorite) value;
                long id = favorite.id;
                stmt.b.bindLong(1, id);
                String name = favorite.name;
                if (name == null) {
                    stmt.b.bindNull(2);
                } else {
                    stmt.b.bindString(2, name);
                }
            }

            @Override
            public String b() {
                // OR ABORT makes a duplicate id fail the insert instead of replacing the row.
                return "INSERT OR ABORT INTO `Favorite` (`id`,`name`) VALUES (?,?)";
            }
        };
        deleteStatement = new k(database) {
            @Override
            public String b() {
                return "DELETE FROM favorite where id = ?";
            }
        };
    }

    public void deleteById(int id) {
        database.b();
        b.w.a.f.f stmt = deleteStatement.a();
        stmt.b.bindLong(1, id);
        // The delete runs between database.c() and database.g(); database.l() is reached only if
        // it does not throw.
        database.c();
        try {
            stmt.a();
            database.l();
        } finally {
            database.g();
            k statement = deleteStatement;
            // Hand the shared statement back so it can be reused.
            if (stmt == statement.c) {
                statement.a.set(false);
            }
        }
    }

    public void insertAll(Favorite... favorites) {
        database.b();
        database.c();
        try {
            b.u.b_2<Favorite> adapter = insertionAdapter;
            b.w.a.f.f stmt = adapter.a();
            try {
                // All favorites share one statement; an exception stops the loop and skips
                // database.l(). An empty array inserts nothing.
                for (Favorite favorite : favorites) {
                    adapter.d(stmt, favorite);
                    stmt.c.executeInsert();
                }
            } finally {
                // Gives the statement back even when an insert throws.
                adapter.c(stmt);
            }
            database.l();
        } finally {
            database.g();
        }
    }

    public List<Favorite> getFavoritesByIds(int[] ids) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append("*");
        builder.append(" FROM favorite WHERE id IN (");
        int count = ids.length;
        // The IN list must hold exactly count placeholders, because ids are bound at positions 1
        // to count below.
        b.u.m.c_2.a(builder, count);
        h query = h.c(builder.append(")").toString(), count + 0);
        // SQL parameters are 1-based, so the first id binds at index 1.
        int index = 1;
        for (int id : ids) {
            query.d(index, id);
            index++;
        }
        database.b();
        Cursor cursor = b.u.m.b_2.c(database, query, false, null);
        ArrayList<Favorite> list;
        try {
            int idColumn = b.s.a_2.g(cursor, "id");
            int nameColumn = b.s.a_2.g(cursor, "name");
            // Sized to the row count so the list never grows while filling.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Favorite favorite = new Favorite();
                favorite.id = cursor.getInt(idColumn);
                favorite.name = cursor.getString(nameColumn);
                list.add(favorite);
            }
        } finally {
            // Cursor and query are released even if reading a row throws.
            cursor.close();
            query.g();
        }
        return list;
    }

    public int[] getAllIds() {
        h query = h.c("SELECT id FROM favorite", 0);
        database.b();
        Cursor cursor = b.u.m.b_2.c(database, query, false, null);
        int[] ids;
        try {
            // Sized from the row count up front; each id comes from column 0, the only column
            // selected.
            ids = new int[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                ids[index] = cursor.getInt(0);
                index++;
            }
        } finally {
            cursor.close();
            query.g();
        }
        return ids;
    }
}

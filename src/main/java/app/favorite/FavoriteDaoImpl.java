/*
 * Runs the favorite table's SQL through Room. Inserts and deletes use statements prepared once in
 * the constructor and run inside a transaction. The two reads build a RoomSQLiteQuery, copy the
 * cursor into Favorite objects or an id array, and release both the cursor and the query in
 * finally. Every method calls Room's check against running inside a suspending transaction before
 * touching the database.
 */
package app.favorite;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteDaoImpl implements FavoriteDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Favorite> insertionAdapter;
    public final SharedSQLiteStatement deleteStatement;

    public FavoriteDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<Favorite>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Favorite favorite) {
                // The id is bound to the first placeholder and the name to the second, and a null
                // name is bound as SQL NULL.
                long id = favorite.id;
                stmt.bindLong(1, id);
                String name = favorite.name;
                if (name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, name);
                }
            }

            @Override
            public String createQuery() {
                // With OR ABORT, inserting an id that is already present throws a constraint
                // exception. In insertAll that leaves the transaction unmarked, so none of the
                // batch is kept.
                return "INSERT OR ABORT INTO `Favorite` (`id`,`name`) VALUES (?,?)";
            }
        };
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite where id = ?";
            }
        };
    }

    /**
     * Deleting an id that is not present affects no rows and raises no error, and the affected-row
     * count is not returned.
     */
    public void deleteById(int id) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = deleteStatement.acquire();
        stmt.bindLong(1, id);
        // The delete runs between beginTransaction() and endTransaction();
        // setTransactionSuccessful() is reached only if it does not throw.
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Hand the shared statement back so it can be reused.
            deleteStatement.release(stmt);
        }
    }

    public void insertAll(Favorite... favorites) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All favorites share one statement; an exception stops the inserts and skips
            // setTransactionSuccessful(). An empty array inserts nothing.
            insertionAdapter.insert(favorites);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<Favorite> getFavoritesByIds(int[] ids) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append("*");
        builder.append(" FROM favorite WHERE id IN (");
        int count = ids.length;
        // For ids {4, 7, 9} this yields "SELECT * FROM favorite WHERE id IN (?,?,?)" with three
        // arguments to bind.
        StringUtil.appendPlaceholders(builder, count);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(")").toString(), count + 0);
        // Placeholders are numbered from 1, so ids[0] binds to 1 and ids[2] binds to 3.
        int index = 1;
        for (int id : ids) {
            query.bindLong(index, id);
            index++;
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList<Favorite> list;
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            // Results come in database order, not in the order of ids. Ids with no row are left
            // out, and a repeated id still matches its row only once.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Favorite favorite = new Favorite();
                favorite.id = cursor.getInt(idColumn);
                favorite.name = cursor.getString(nameColumn);
                list.add(favorite);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    public int[] getAllIds() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM favorite", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        int[] ids;
        try {
            // The array is sized from the row count before iterating, and each row fills the next
            // slot, so an empty table gives an empty array.
            ids = new int[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                // Only the id column is selected, so it is column 0.
                ids[index] = cursor.getInt(0);
                index++;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return ids;
    }
}

/*
 * Keeps one app-wide Room database, built on first request, and exposes its FavoriteDao, plus a
 * shared single-thread executor on which submitted tasks run one at a time in submission order.
 */
package hr.renrivel.robertpetrovic.tracksat.room_storage.favorites;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.favorite.FavoriteDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppDatabase extends RoomDatabase {

    // singleton
    public static volatile AppDatabase instance = null;

    private static final int NUMBER_OF_THREADS = 1;
    public static final ExecutorService executor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    public abstract FavoriteDao favoriteDao();

    public static AppDatabase getInstance(final android.content.Context context) {

        // Double-checked locking: the volatile field lets later calls skip the lock, and the inner
        // check stops two threads that both saw null from building two databases; the application
        // context keeps the caller's context from being held.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            "database-tracksat"
                    ).build();
                }
            }
        }

        return instance;

    }
}

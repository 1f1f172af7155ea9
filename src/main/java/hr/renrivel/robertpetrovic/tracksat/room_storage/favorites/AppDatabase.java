package hr.renrivel.robertpetrovic.tracksat.room_storage.favorites;

import android.content.Context;

import app.favorite.FavoriteModel;

import b.u.f;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One database per process, obtained through getInstance. favoriteDao gives access to the Favorite
 * table.
 */
public abstract class AppDatabase extends f {

    // singleton
    public static volatile AppDatabase instance = null;

    private static final int NUMBER_OF_THREADS = 1;
    /**
     * A single worker thread, so queued database tasks run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    public abstract FavoriteModel favoriteDao();

    public static AppDatabase getInstance(final android.content.Context context) {

        // Double-checked locking. The volatile instance field makes the fully built object visible
        // to other threads.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton does not hold on to the
                    // calling activity.
                    instance = (AppDatabase) b.s.a_2.f(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            "database-tracksat"
                    ).b();
                }
            }
        }

        return instance;

    }
}

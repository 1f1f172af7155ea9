package hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.ConfigLoader;
import app.satellite.data.SatelliteDao;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppDatabaseSatInfo extends RoomDatabase {
	
	// Pool with a single worker thread
	public static final ExecutorService executor = java.util.concurrent.Executors.
			newFixedThreadPool (1);
	
	public abstract SatelliteDao satelliteInfoDao ();
	
	// AppDatabaseSatInfo as a singleton
	public static volatile AppDatabaseSatInfo instance;
	
	public static AppDatabaseSatInfo getInstance (final Context context) {
		
		// A built instance is returned before the files directory is looked up, since that
		// lookup gives null while shared storage is unavailable.
		if (instance != null) return instance;
		
		// Full path to room database file
		String databaseFullPath = context.getExternalFilesDir (null).getAbsolutePath () + File.separator;
		
		// Get database name from property file
		ConfigLoader appConfig = new ConfigLoader (context);
		// Falls back to sat_info.db when the key is absent.
		final String dbName = appConfig.properties.getProperty (
				"SAT_INFO_DB_NAME_KEY", "sat_info.db");
		
		// Double-checked locking on the volatile field, so later calls skip the lock. The path and
		// name read above only matter for the first build.
		if (instance == null) {
			synchronized (AppDatabaseSatInfo.class) {
				if (instance == null) {
					// Room copies the external file only while database-sat-info does not exist
					// yet. After that the external file is ignored.
					instance = Room.databaseBuilder (context.getApplicationContext (),
							AppDatabaseSatInfo.class, "database-sat-info")
							.createFromFile (new File (databaseFullPath + dbName))
							.build ();
				}
			}
		}
		return instance;
	}
}

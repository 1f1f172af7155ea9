/*
 * Caches app settings from a private SharedPreferences file in public fields, so callers read
 * fields instead of querying preferences. Each key the methods accept is a logical name that is
 * looked up in config.properties to get the real preference key. The constructor opens the file,
 * writes a default data source if none is stored, then calls reload(null) to fill every field.
 * Each save method writes one value with apply() and then calls reload with the same logical name,
 * so only the matching field is refreshed.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import hr.renrivel.robertpetrovic.tracksat.R;

import java.util.Arrays;

public class SettingsStore {

    public ConfigLoader config;
    public SharedPreferences prefs;

    public Activity activity;

    /**
     * Holds an entry of the data_sources_values resource array or the last string saved under
     * DATA_SOURCE_KEY.
     */
    public String dataSource;
    public boolean horizonEnabled;
    public boolean orbitLineEnabled;
    public boolean cameraCentered;
    public boolean dayNightOverlayEnabled;
    public boolean dataSourceLabelEnabled;
    /**
     * Read with a default of 1 when nothing has been stored.
     */
    public int mapType;
    public boolean mapNightMode;
    public int map3dType;
    public boolean mapToolbarsEnabled;
    public boolean customLocationEnabled;
    public String locationCustomLat;
    public String locationCustomLng;
    public boolean deviceLocationEnabled;
    /**
     * Both time fields start at 0 and read back as 0 while the preference is missing.
     */
    public long lastReviewTime = 0;
    public long firstOpenTime = 0;
    public SettingsStore(
            Activity activity,
            ConfigLoader config
    ) {

        this.activity = activity;
        this.config = config;

        // The file name itself comes from config, so config.properties must already be loaded when
        // this runs.
        this.prefs = activity.getSharedPreferences(
                this.config.properties.getProperty("APP_PREFS_KEY"),
                Context.MODE_PRIVATE
        );

        // "n/a" acts as a sentinel meaning no data source has been saved yet.
        String prefsDataSource = this.prefs.getString(
                this.config.properties.getProperty("DATA_SOURCE_KEY"),
                "n/a"
        );

        // The default source is the resource array entry equal to DEFAULT_SOURCE_VALUE, so the
        // stored string matches an array entry.
        String[] devSources = this.activity.getResources().getStringArray(R.array.data_sources_values);
        int defaultSourceIndex = Arrays.asList(devSources).indexOf(this.config.properties.getProperty("DEFAULT_SOURCE_VALUE"));

        // Only when the sentinel comes back is the default written; saveString also refreshes
        // dataSource through reload.
        if (prefsDataSource != null && prefsDataSource.equals("n/a")) {


            saveString("DATA_SOURCE_KEY",devSources[defaultSourceIndex]);

        }

        // Runs after the default is written, so dataSource is read once a stored value exists.
        reload(null);

    }

    /**
     * Each save passes the logical name both to the property lookup and to reload; a name that
     * reload does not recognise is written but refreshes no field.
     */
    public void saveInt (String key, int value) {

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(config.properties.getProperty(key), value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the reload below already sees the new value.
        editor.apply();

        reload(key);

    }

    public void saveLong (String key, long value) {

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(config.properties.getProperty(key), value);
        editor.apply();

        reload(key);

    }

    public void saveString (String key, String value) {

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(config.properties.getProperty(key), value);
        editor.apply();

        reload(key);

    }

    public void putBoolean (String key, boolean value) {

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(config.properties.getProperty(key), value);
        editor.apply();

        reload(key);

    }

    /**
     * A null key reloads every field, as the constructor does; any other key reloads only the
     * block whose logical name equals it, with the default for a missing preference given inline.
     */
    public void reload (String key) {

        if (key == null || "DATA_SOURCE_KEY".equals(key)) {
            String[] devSources = activity.getResources().getStringArray(R.array.data_sources_values);
            int defaultSourceIndex = Arrays.asList(devSources).indexOf(
                    this.config.properties.getProperty("DEFAULT_SOURCE_VALUE")
            );
            // Falls back to the configured default entry when the preference is missing.
            this.dataSource = this.prefs.getString(
                    this.config.properties.getProperty("DATA_SOURCE_KEY"),
                    devSources[defaultSourceIndex]
            );

        }

        if (key == null || "HORIZON_ENABLED_KEY".equals(key)) {

            this.horizonEnabled = this.prefs.getBoolean(
                    this.config.properties.getProperty("HORIZON_ENABLED_KEY"),
                    false // disabled by default
            );

        }

        if (key == null || "ORBIT_LINE_ENABLED_KEY".equals(key)) {

            this.orbitLineEnabled = this.prefs.getBoolean(
                    this.config.properties.getProperty("ORBIT_LINE_ENABLED_KEY"),
                    true // enabled by default
            );

        }

        if (key == null || "MAP_TOOLBARS_ENABLED_KEY".equals(key)) {

            this.mapToolbarsEnabled = this.prefs.getBoolean(
                    this.config.properties.getProperty("MAP_TOOLBARS_ENABLED_KEY"),
                    false // disabled by default
            );

        }

        if (key == null || "CAMERA_CENTERED_KEY".equals(key)) {

            this.cameraCentered= this.prefs.getBoolean(
                    this.config.properties.getProperty("CAMERA_CENTERED_KEY"),
                    false // disabled by default
            );

        }

        if (key == null || "DAY_NIGHT_OVERLAY_ENABLED_KEY".equals(key)) {

            this.dayNightOverlayEnabled = this.prefs.getBoolean(
                    this.config.properties.getProperty("DAY_NIGHT_OVERLAY_ENABLED_KEY"),
                    false // disabled by default
            );

        }

        if (key == null || "DATA_SOURCE_LABEL_ENABLED_KEY".equals(key)) {

            this.dataSourceLabelEnabled = this.prefs.getBoolean(
                    this.config.properties.getProperty("DATA_SOURCE_LABEL_ENABLED_KEY"),
                    true // enabled by default
            );

        }

        if (key == null || "MAP_TYPE_KEY".equals(key)) {

            this.mapType = this.prefs.getInt(
                    this.config.properties.getProperty("MAP_TYPE_KEY"),
                    1
            );

        }

        if (key == null || "MAP_NIGHT_MODE_KEY".equals(key)) {

            this.mapNightMode = this.prefs.getBoolean(
                    this.config.properties.getProperty("MAP_NIGHT_MODE_KEY"),
                    false // disabled by default
            );

        }

        if (key == null || "MAP_3D_TYPE_KEY".equals(key)) {

            // Read with a default of 2 when nothing has been stored.
            this.map3dType = this.prefs.getInt(
                    this.config.properties.getProperty("MAP_3D_TYPE_KEY"),
                    2
            );

        }

        if (key == null || "CUSTOM_LOCATION_ENABLED_KEY".equals(key)) {

            this.customLocationEnabled = this.prefs.getBoolean(
                    this.config.properties.getProperty("CUSTOM_LOCATION_ENABLED_KEY"),
                    false // disabled by default
            );

        }

        if (key == null || "LOCATION_CUSTOM_LAT_KEY".equals(key)) {

            // Empty string when unset; the coordinate stays text and is not parsed here.
            this.locationCustomLat = this.prefs.getString(
                    this.config.properties.getProperty("LOCATION_CUSTOM_LAT_KEY"),
                    ""
            );

        }

        if (key == null || "LOCATION_CUSTOM_LNG_KEY".equals(key)) {

            this.locationCustomLng = this.prefs.getString(
                    this.config.properties.getProperty("LOCATION_CUSTOM_LNG_KEY"),
                    ""
            );

        }

        if (key == null || "DEVICE_LOCATION_ENABLED_KEY".equals(key)) {

            this.deviceLocationEnabled = this.prefs.getBoolean(
                    this.config.properties.getProperty("DEVICE_LOCATION_ENABLED_KEY"),
                    false // disabled by default
            );

        }

        if (key == null || "LAST_REVIEW_TIME_KEY".equals(key)) {

            // getLong throws ClassCastException when the key holds a value of another type.
            try {

                this.lastReviewTime = this.prefs.getLong(
                        this.config.properties.getProperty("LAST_REVIEW_TIME_KEY"),
                        0
                );

            } catch (ClassCastException e) {

                // stored value has another type, drop it
                SharedPreferences.Editor editor = this.prefs.edit();
                // After the entry is removed, lastReviewTime keeps its earlier value (0 on first
                // load); the next reload finds the key missing and reads 0.
                editor.remove(
                        this.config.properties.getProperty("LAST_REVIEW_TIME_KEY")
                ).apply();

            }

        }

        if (key == null || "FIRST_OPEN_TIME_KEY".equals(key)) {

            this.firstOpenTime = this.prefs.getLong(
                    this.config.properties.getProperty("FIRST_OPEN_TIME_KEY"),
                    0
            );

        }

    }

}

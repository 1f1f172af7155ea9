/*
 * Background task that prepares satellite data before the map opens. It compares a local database
 * version number with a remote one and downloads both files when they differ, then refreshes each
 * file entry through FileDownloader.downloadFile, and finally parses the chosen data source into
 * Satellite objects. Each stage catches its own failures, so a failed sync or download still lets
 * loading continue, and progress text reaches the UI through StatusUpdater. At the end it shuts
 * down the host's thread pool and posts ResultDelivery with whatever list was built, which may be
 * empty.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.JsonReader;

import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;

import app.settings.orbit.model.Satellite;
import app.tracking.util.AppUtils;

public class SatelliteDataLoader implements Runnable {
    public final FileDownloader host;
    public final String[][] files;

    public SatelliteDataLoader(FileDownloader host, String[][] files) { this.host = host; this.files = files; }

    @Override
    public void run() {
        FileDownloader h = host;
        String[][] f = files;
        // dataSource is either the favorites label or a resource key that names a single TLE
        // or OMM file.
        String key = ((TrackSat) h.context).prefs.dataSource;
        String favoritesTag = h.config.properties.getProperty("FAVORITES_LABEL", "favorites");
        ArrayList<Satellite> out = new ArrayList<>();
        ((Activity) h.context).runOnUiThread(new StatusUpdater(h, new String[]{"info", "Loading..."}));
        try {
            // If getExternalFilesDir returns null, the exception lands in the outer catch and
            // skips the whole version check.
            String dir = h.context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
            ((Activity) h.context).runOnUiThread(new StatusUpdater(h, new String[]{"info", "Checking data..."}));
            h.pause(200);
            // local stays 0 when the version file is missing or unreadable, so any remote version
            // other than 0 forces a sync.
            boolean changed = false; int local = 0;
            try {
                String vp = dir + "db_version.json";
                local = VersionFetcher.readVersion(new JsonReader(new InputStreamReader(new FileInputStream(vp), "UTF-8")));
            } catch (Exception e) { e.printStackTrace(); }
            Context context = h.context;
            int remote = VersionFetcher.downloadVersion(context, context.getCacheDir(), "https://satdata.example/sat-info-db/raw/master/db_version.json?inline=false");
            // Any difference, older or newer, triggers synchronization.
            if (remote != local) { changed = true; ((Activity) h.context).runOnUiThread(new StatusUpdater(h, new String[]{"info", "Synchronizing data"})); h.pause(100); }
            else { ((Activity) h.context).runOnUiThread(new StatusUpdater(h, new String[]{"info", "Data is synchronized"})); h.pause(100); }
            if (changed) {
                // The database comes first: if it fails, the old version file stays and the next
                // start syncs again.
                AppUtils.downloadToFile(h.context, "https://satdata.example/sat-info-db/raw/master/sat_info.db?inline=false", dir + h.config.properties.getProperty("SAT_INFO_DB_NAME_KEY", "sat_info.db"));
                AppUtils.downloadToFile(h.context, "https://satdata.example/sat-info-db/raw/master/db_version.json?inline=false", dir + h.config.properties.getProperty("SAT_INFO_DB_VERSION_KEY", "db_version.json"));
            }
        } catch (Exception e) { e.printStackTrace(); }
        ((Activity) h.context).runOnUiThread(new StatusUpdater(h, new String[]{"info", "Checking files...", ""}));
        // One failed file does not stop the loop, but only IOException is caught here; any other
        // exception from downloadFile leaves run() before ResultDelivery is posted.
        for (String[] file : f) {
            try { h.downloadFile(false, file); } catch (IOException e) {
                e.printStackTrace();
                // a host that cannot be resolved counts as no network
                boolean unresolved = true;
                try {
                    // If the lookup throws, unresolved stays true and the connectivity check below
                    // is skipped, which selects the no-network message.
                    unresolved = InetAddress.getByName("google.com").toString().equals("");
                } catch (Exception ignored) {}
                boolean connected = false;
                if (!unresolved) {
                    ConnectivityManager cm = (ConnectivityManager) h.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        // On API 23 and up, only Wi-Fi or cellular transports on the active
                        // network count as connected, so other transports such as Ethernet count
                        // as no network. Older versions rely on NetworkInfo.isConnected.
                        if (Build.VERSION.SDK_INT >= 23) {
                            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
                            connected = caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
                        } else {
                            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                            connected = networkInfo != null && networkInfo.isConnected();
                        }
                    }
                }
                String[] message;
                // connected chooses between a generic failure toast and the no-network toast; both
                // name the file.
                if (connected) message = new String[]{"toast", "Error: downloading " + file[1] + " was not successful!"};
                else message = new String[]{"toast", "There isn't available network connection! File " + file[1] + " not downloaded. Please connect to the network and reopen application."};
                ((Activity) h.context).runOnUiThread(new StatusUpdater(h, message));
            }
        }
        ((Activity) h.context).runOnUiThread(new StatusUpdater(h, new String[]{"info", "Starting activity"}));
        try {
            // For the favorites source, the name of every file entry is passed to
            // collectMatchingTles with the label. Otherwise the key is resolved through AppConfig
            // and parsed by extension: .tle as TLE text, anything else as XML read for omm
            // elements.
            if (favoritesTag.equals(key)) {
                ArrayList<String> names = new ArrayList<>();
                for (String[] file : f) names.add(file[1]);
                out = AppUtils.collectMatchingTles(h.context, names, favoritesTag);
            } else {
                out = ".tle".equals(AppUtils.getFileExtension(h.resources.getFile(key))) ? AppUtils.parseTleStream(h.resources.openFileStream(key)) : AppUtils.parseXmlElements(h.resources.openFileStream(key), "omm");
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        // If parsing failed, out is still the empty list created at the start, and it is delivered
        // anyway.
        h.executor.pool.shutdown();
        ((Activity) h.context).runOnUiThread(new ResultDelivery(h, out));
    }
}

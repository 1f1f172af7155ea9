/*
 * Downloads remote files into the app's external files directory, either straight from a URL or by
 * writing out each stream unpacked from a zip archive, and reports progress as StatusUpdater
 * messages posted to the UI thread. downloadFile decides whether a download is due, fetchToFile
 * opens the connection, and writeStream copies the bytes to disk, while pause sleeps the calling
 * thread between steps. The context must be an Activity, because every status update casts it to
 * one. downloadFile blocks on the network and sleeps, and it reaches views only through
 * runOnUiThread.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import app.tracking.util.AppUtils;
import app.config.AppConfig;
import app.pool.ThreadPoolHolder;

public class FileDownloader {
    /**
     * Holds the thread pool that SatelliteDataLoader shuts down once loading ends.
     */
    public ThreadPoolHolder executor = new ThreadPoolHolder();
    public Context context;
    public final AppConfig resources;
    /**
     * Its properties supply the refresh interval in days and the database file names, each read
     * with a default.
     */
    public final ConfigLoader config;

    public FileDownloader(Context ctx) { context = ctx; resources = new AppConfig(ctx); config = new ConfigLoader(ctx); }

    // entry: [0] source URL, [1] file name, [2] format
    public void downloadFile(boolean force, String[] pathToFile_AND_fileName) throws IOException {
        // This is null when shared storage is unavailable; that case only shows a toast and sleeps
        // two seconds.
        File eDir = context.getExternalFilesDir(null);
        if (eDir != null) {
            String dir = eDir.getAbsolutePath() + File.separator;
            String file = pathToFile_AND_fileName[1];
            File f = new File(dir + file);
            ((Activity) context).runOnUiThread(new StatusUpdater(this, new String[]{"info", pathToFile_AND_fileName[1], ""}));
            if (f.exists()) {
                ((Activity) context).runOnUiThread(new StatusUpdater(this, new String[]{"info", pathToFile_AND_fileName[1] + " exists"}));
                long lastModifiedMsec = f.lastModified();
                long curMsec = System.currentTimeMillis();
                // Whole days since the last write, with the fraction dropped: a file written 5.9
                // days ago gives 5.
                int diffInDays = (int) ((curMsec - lastModifiedMsec) / (1000 * 60 * 60 * 24));
                // Without force, a file no older than TLE_UPDATE_FREQ days (default 5) is kept, so
                // with the default a 5-day-old file returns here and a 6-day-old one is downloaded
                // again. A non-numeric property throws NumberFormatException out of this method.
                if (!force && diffInDays <= Integer.parseInt(config.properties.getProperty("TLE_UPDATE_FREQ", "5"))) {
                    return;
                }
                ((Activity) context).runOnUiThread(new StatusUpdater(this, new String[]{"info", "Downloading " + pathToFile_AND_fileName[1]}));
                // For format "zip", every stream from the archive is written to the same file
                // name, so when there are several, the last one written is what remains on disk.
                if ("zip".equals(pathToFile_AND_fileName[2])) {
                    List<InputStream> zipStreams = AppUtils.extractZipStreams(context, context.getCacheDir(), pathToFile_AND_fileName[0]);
                    for (InputStream zis : zipStreams) {
                        writeStream(zis, pathToFile_AND_fileName[1], dir);
                    }
                } else {
                    fetchToFile(pathToFile_AND_fileName[0], pathToFile_AND_fileName[1], dir);
                }
                ((Activity) context).runOnUiThread(new StatusUpdater(this, new String[]{"info", "Downloading " + pathToFile_AND_fileName[1] + " done"}));
            } else {
                ((Activity) context).runOnUiThread(new StatusUpdater(this, new String[]{"info", "Downloading " + pathToFile_AND_fileName[1]}));
                // Same download steps as for an existing file, but with no age check.
                if ("zip".equals(pathToFile_AND_fileName[2])) {
                    List<InputStream> zipStreams = AppUtils.extractZipStreams(context, context.getCacheDir(), pathToFile_AND_fileName[0]);
                    for (InputStream zis : zipStreams) {
                        writeStream(zis, pathToFile_AND_fileName[1], dir);
                    }
                } else {
                    fetchToFile(pathToFile_AND_fileName[0], pathToFile_AND_fileName[1], dir);
                }
                ((Activity) context).runOnUiThread(new StatusUpdater(this, new String[]{"info", "Downloading " + pathToFile_AND_fileName[1] + " done"}));
            }
            // Sleeps 100 ms after each file before returning to the caller.
            pause(100);
        } else {
            ((Activity) context).runOnUiThread(new StatusUpdater(this, new String[]{"toast", "Error: External files directory doesn't exist"}));
            pause(2000);
        }
    }

    public final void fetchToFile(String srcUrl, String out, String dir) throws IOException {
        URL url = new URL(srcUrl);
        BufferedInputStream zis = null;
        // Below API 21 the HTTPS connection uses TlsSocketFactory, and any failure there,
        // including a non-HTTPS URL failing the cast, is only printed. That leaves zis null, so
        // writeStream writes nothing. On newer versions, openStream errors propagate as
        // IOException.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setSSLSocketFactory(tlsSocketFactory);
                urlConnection.connect();
                zis = new BufferedInputStream(urlConnection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            zis = new BufferedInputStream(url.openStream());
        }
        writeStream(zis, out, dir);
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes to dir + out, replacing any existing file; a
     * null stream is skipped without creating a file. Both streams are closed in finally, so the
     * caller must not reuse is afterwards.
     */
    public final void writeStream(InputStream is, String out, String dir) throws IOException {
        if (is != null) {
            FileOutputStream fout = new FileOutputStream(dir + out);
            try {
                byte[] data = new byte[1024];
                int count;
                while ((count = is.read(data, 0, 1024)) != -1) {
                    fout.write(data, 0, count);
                }
            } finally {
                is.close();
                fout.close();
            }
        }
    }

    /**
     * Interruption is printed and swallowed, and the thread's interrupt flag stays cleared, so
     * callers cannot see that it happened.
     */
    public final void pause(final int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

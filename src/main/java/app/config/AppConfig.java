/*
 * Loads key-value settings from the bundled raw config resource into properties, and resolves file
 * names under the app's external files directory as File objects or opened input streams.
 */
package app.config;

import android.content.Context;

import hr.renrivel.robertpetrovic.tracksat.R;

import app.settings.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    public Properties properties = new Properties();
    public Context context;
    public String filesDir;

    public AppConfig(Context context) {
        this.context = context;
        context.getAssets();
        // filesDir ends with the platform separator before any file name is added to it.
        filesDir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
        try {
            InputStream fis = this.context.getResources().openRawResource(R.raw.config);
            try {
                // If reading fails, the stack trace is printed and properties keeps whatever
                // entries were read before the error, so the object is still built.
                properties.load(fis);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getFile(String filename) {
        String filepath = PathUtils.concat(new StringBuilder(), filesDir, filename);
        return new File(filepath);
    }

    public InputStream openFileStream(String filename) throws FileNotFoundException {
        String filepath = PathUtils.concat(new StringBuilder(), filesDir, filename);
        // Throws FileNotFoundException when the file is missing or cannot be opened, and the
        // caller must close the returned stream.
        return new FileInputStream(filepath);
    }

}

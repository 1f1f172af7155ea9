/*
 * Wraps the given context in an AppConfig and, on construction, fills a Properties table from the
 * raw config resource.
 */
package app.core;

import android.content.Context;

import app.config.AppConfig;

import hr.renrivel.robertpetrovic.tracksat.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigLoader {

    public final AppConfig context;
    public Properties properties = new Properties();

    public ConfigLoader(Context context) {

        this.context = new AppConfig(context);

        /* load properties from the raw config resource */
        try {
            InputStream inputStream = this.context.context.getResources()
                    .openRawResource(R.raw.config);
            try {
                properties.load(inputStream);
            } finally {
                // The stream is closed in finally, so it is released even when load throws; an
                // IOException is only printed and may leave properties empty or partly filled.
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads a version number from a JSON document at a URL. downloadVersion copies the response into a
 * temporary file in appDataDir and reopens it through a FileProvider content URI. It passes the
 * reader to readVersion, which returns the integer under the top-level "version" key.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.util.JsonReader;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public abstract class VersionFetcher {

    public static int downloadVersion(Context context, File appDataDir, String versionUrl) throws IOException {

        // Url to connect in order to get the version number
        URL url = new URL(versionUrl);

        InputStream input = new BufferedInputStream(url.openStream());
        // The name is ".tmp" followed by the current time in milliseconds, so successive downloads
        // get distinct names unless two start in the same millisecond.
        File file = new File(appDataDir, new StringBuilder(".tmp").append(new Date().getTime()).toString());
        OutputStream output = new FileOutputStream(file);

        try {
            byte[] data = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(data, 0, data.length)) != -1) {
                output.write(data, 0, count);
            }
        } finally {
            input.close();
            output.flush();
            output.close();
        }

        // Build a content URI for the downloaded file
        File tmpFile = new File(appDataDir, "");
        // getUriForFile throws IllegalArgumentException unless appDataDir lies under a path
        // configured for this provider authority.
        Uri fileUri = FileProvider.getUriForFile(
                context,
                "example.tracksat.fileprovider",
                new File(tmpFile, file.getName()));

        InputStream is = context.getContentResolver().openInputStream(fileUri);
        JsonReader rdr = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8));

        try {
            return readVersion(rdr);
        } finally {
            // The reader closes the content stream, and the temp file is not needed once read.
            rdr.close();
            file.delete();
        }
    }

    /**
     * Expects a single JSON object. Other keys are skipped whatever their value type, a missing
     * key gives 0, and a repeated key keeps its last value. For example, {"name":"x","version":7}
     * returns 7.
     */
    public static int readVersion(JsonReader reader) throws IOException {

        int version = 0;

        reader.beginObject();
        while (reader.hasNext()) {

            String name = reader.nextName();
            if (name.equals("version"))
                version = reader.nextInt();
            else
                reader.skipValue();
        }
        reader.endObject();

        return version;
    }
}

/*
 * Applies one status message on the UI thread. message[0] selects "info", which sets the intro
 * text view if the activity has one, or "toast", which briefly shows message[1]; any other kind is
 * ignored.
 */
package app.core;

import android.widget.TextView;
import android.widget.Toast;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;

public class StatusUpdater implements Runnable {
    public final FileDownloader host;
    public final String[] message;

    public StatusUpdater(FileDownloader host, String[] message) { this.host = host; this.message = message; }

    @Override
    public void run() {
        switch (message[0]) {
            case "info":
                TextView tv = ((TrackSat) host.context).findViewById(R.id.introTask);
                if (tv != null) tv.setText(message[1]);
                break;
            case "toast":
                Toast.makeText(host.context, message[1], Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

/*
 * Builds the TLE list for the current data source, then hands it with the saved Bundle to
 * TrackSat.restoreState on the UI thread. For the favorites source it filters the given list
 * through collectMatchingTles. Any other source is read from the ad loader's file, either as TLE
 * text or as OMM XML. Parsing happens on the thread that calls run; only restoreState and the
 * toast are posted to the UI thread.
 */
package app.settings;

import android.os.Bundle;
import android.widget.Toast;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.ArrayList;

import app.tracking.util.AppUtils;

import org.xml.sax.SAXParseException;

/**
 * Task that loads the TLE data in background.
 */
public class TleLoadTask implements Runnable {

    public final TrackSat sat;
    /**
     * Raw ArrayList, read only when the data source equals the favorites label.
     */
    public final ArrayList list;
    public final Bundle bundle;

    /**
     * Initializes the new task.
     *
     * @param sat tracksat context
     * @param list list used when the favorites source is selected
     * @param bundle bundle object with the instance state to restore
     */
    public TleLoadTask(TrackSat sat, ArrayList list, Bundle bundle) {
        this.sat = sat;
        this.list = list;
        this.bundle = bundle;
    }

    @Override
    public void run() {

        // get favorites
        String favoritesLabel = sat.appConfig.properties.getProperty("FAVORITES_LABEL", "favorites");

        // The label defaults to "favorites" if the property is missing. A null dataSource simply
        // fails to match.
        if (favoritesLabel.equals(sat.prefs.dataSource)) {
            final ArrayList tleList = AppUtils.collectMatchingTles(sat, list, favoritesLabel);
            sat.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If restoreState throws on the built list, it is called again with an empty
                    // list.
                    try {
                        TrackSat.restoreState(sat, bundle, tleList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        TrackSat.restoreState(sat, bundle, new ArrayList<>());
                    }
                }
            });
        }
        else {
            // The file lookups and both parsers sit inside this try, so their failures end in an
            // empty-list restore. A null extension falls to the XML branch because
            // ".tle".equals(null) is false.
            try {
                // try reading file depending on extension
                final ArrayList tleList;
                // Only an exact ".tle" result uses parseTleStream. Every other value is parsed with
                // parseXmlElements and "omm".
                if (".tle".equals(AppUtils.getFileExtension(sat.adLoader.getFile(sat.prefs.dataSource)))) {
                    tleList = AppUtils.parseTleStream(sat.adLoader.openFileStream(sat.prefs.dataSource));
                }
                else {
                    tleList = AppUtils.parseXmlElements(sat.adLoader.openFileStream(sat.prefs.dataSource), "omm");
                }
                sat.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TrackSat.restoreState(sat, bundle, tleList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            TrackSat.restoreState(sat, bundle, new ArrayList<>());
                        }
                    }
                });
            }
            catch (SAXParseException e) {
                // SAXParseException must be caught before Exception. Only this case shows the
                // cannot-parse toast.
                e.printStackTrace();
                sat.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(sat, sat.getString(R.string.tracksat_cannot_parse_file), Toast.LENGTH_LONG).show();
                        TrackSat.restoreState(sat, bundle, new ArrayList<>());
                    }
                });
            }
            catch (Exception e) {
                // Any other failure restores with an empty list and shows no message.
                e.printStackTrace();
                sat.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrackSat.restoreState(sat, bundle, new ArrayList<>());
                    }
                });
            }
        }

    }

}

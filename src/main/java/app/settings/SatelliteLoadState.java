/*
 * Holds the fragment, views and lists that a SatelliteLoadTask needs; the select and update
 * listeners build it before starting a load.
 */
package app.settings;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;

public class SatelliteLoadState {
    public final SettingsFragment fragment;
    public final ArrayList satellites;
    public final String sourceKey;
    public final TextView label;
    /**
     * The one-element array handed in by the creating listener, so the worker's write of the
     * loaded index is visible there.
     */
    public final int[] selectedIndex;
    public final AutoCompleteTextView dropdown;

    public SatelliteLoadState(SettingsFragment fragment, ArrayList satellites, String sourceKey, TextView label, int[] selectedIndex, AutoCompleteTextView dropdown) {
        this.fragment = fragment;
        this.satellites = satellites;
        this.sourceKey = sourceKey;
        this.label = label;
        this.selectedIndex = selectedIndex;
        this.dropdown = dropdown;
    }
}

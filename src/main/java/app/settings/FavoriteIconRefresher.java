/*
 * Runnable that looks up satInfoFavorite in the fragment's activity and shows a filled star when
 * the selected satellite is a favorite, otherwise an outlined star.
 */
package app.settings;

import android.widget.ImageView;

import hr.renrivel.robertpetrovic.tracksat.R;

/**
 * Class for updating the status of the "Add to favorites" icon.
 */
public class FavoriteIconRefresher implements Runnable {

    public final Map3DFragment fragment;

    public FavoriteIconRefresher(Map3DFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // requireActivity throws IllegalStateException if the fragment is not attached when this
        // runs.
        final ImageView satInfoFavorite = fragment.requireActivity().findViewById(R.id.satInfoFavorite);
        satInfoFavorite.setImageResource(fragment.selectedSatellite.favorite ? R.drawable.ic_baseline_star_24_white : R.drawable.ic_baseline_star_outline_24_white);
    }
    
}

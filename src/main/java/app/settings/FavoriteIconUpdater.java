package app.settings;

import android.widget.ImageView;

import hr.renrivel.robertpetrovic.tracksat.R;

/**
 * Class for updating the status of the "Add to favorites" icon.
 */
public class FavoriteIconUpdater implements Runnable {

    public final SatelliteMapFragment fragment;

    /**
     * Initializes the new updater.
     *
     * @param fragment fragment whose icon is updated
     */
    public FavoriteIconUpdater(SatelliteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Throws NullPointerException if satInfoFavorite is not found or selectedSatellite is
        // null.
        final ImageView satInfoFavorite = fragment.requireActivity().findViewById(R.id.satInfoFavorite);
        // favorite is read when run() executes, not when the updater is built.
        satInfoFavorite.setImageResource(fragment.selectedSatellite.favorite ? R.drawable.ic_baseline_star_24_white : R.drawable.ic_baseline_star_outline_24_white);
    }

}

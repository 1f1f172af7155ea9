/*
 * UI-thread task that applies a favorite result to the screen, posted by
 * PredictionsFragment.updateFavoriteIcon. It can set the star image in the fragment's root view,
 * re-sort the search adapter, or do both.
 */
package app.settings;

import android.view.View;
import android.widget.ImageView;

import app.core.SatelliteSearchAdapter;

import hr.renrivel.robertpetrovic.tracksat.R;

public class FavoriteIconUpdater2 implements Runnable
{
    public final PredictionsFragment fragment;
    public final int iconRes;
    public final boolean sortAfter;

    public FavoriteIconUpdater2(
            PredictionsFragment fragment,
            int iconRes,
            boolean sortAfter
    )
    {
        this.fragment = fragment;
        this.iconRes = iconRes;
        this.sortAfter = sortAfter;
    }

    @Override
    public void run()
    {
        // An iconRes of 0 leaves the star untouched; updateSearchAdapter passes 0 when it only
        // needs a re-sort.
        if(this.iconRes != 0)
        {
            // Set the correct favorite icon
            View rv = this.fragment.rootView;

            if(rv != null)
            {
                ImageView favoriteIcon = rv.findViewById(R.id.favorite);

                if(favoriteIcon != null)
                    favoriteIcon.setImageResource(this.iconRes);
            }
        }

        // Needs predictionAdapter, which updateSearchAdapter creates. notifyDataSetChanged makes
        // the list redraw in the new order.
        if(this.sortAfter)
        {
            final SatelliteSearchAdapter adapter = this.fragment
                    .predictionAdapter;

            // Sort - no need to do anything else
            adapter.sort(adapter.comparator);
            this.fragment.predictionAdapter.notifyDataSetChanged();
        }
    }
}

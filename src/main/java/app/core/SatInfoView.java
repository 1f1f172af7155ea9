/*
 * Fills the satellite info panel of an activity. It sets the title from the chosen row and shows a
 * filled star when isPrimary is true, otherwise an outlined one. It lists the detail rows through
 * a new SatInfoAdapter. The chosen row is kept in selected.
 */
package app.core;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hr.renrivel.robertpetrovic.tracksat.R;

import java.util.ArrayList;
import java.util.List;

public class SatInfoView {

    public Activity activity;

    public DetailRow selected;
    public EventListener findMoreAction;
    public EventListener favoriteAction;

    public SatInfoView(Activity activity) {
        this.activity = activity;
    }

    public void show(
            final DetailRow current,
            final List<DetailRow> details,
            boolean isPrimary) {

        selected = current;

        ListView list = activity.findViewById(R.id.satInfoList);

        TextView title = activity.findViewById(R.id.satInfoTitle);
        title.setText(current.title);

        ImageView fav = activity.findViewById(R.id.satInfoFavorite);
        fav.setImageResource(isPrimary ?
                R.drawable.ic_baseline_star_24_white :
                R.drawable.ic_baseline_star_outline_24_white);

        // The rows are copied into a new list, so clearing and refilling the adapter while
        // filtering leaves the caller's list unchanged.
        SatInfoAdapter adapter = new SatInfoAdapter(
                activity,
                R.layout.sat_info_list_item,
                new ArrayList<>(details)
        );
        list.setAdapter(adapter);

    }
}

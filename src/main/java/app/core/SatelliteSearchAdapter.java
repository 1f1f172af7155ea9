/*
 * Shows SatelliteListItem rows in a searchable list. getView fills a recycled row from an item,
 * the comparator puts favorites first and then orders by name, and SatelliteFilter narrows the
 * rows to items whose toString contains the query, ignoring case. The filter keeps its own copy of
 * the items, taken when getFilter is first called. Publishing a result clears the adapter and
 * re-adds the matches, so the adapter's contents change with each search while the filter's copy
 * stays complete.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import hr.renrivel.robertpetrovic.tracksat.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SatelliteSearchAdapter extends ArrayAdapter<SatelliteListItem> {
    public final Context context;
    public final ArrayList<SatelliteListItem> items;
    public Filter filter;
    /**
     * Favorites map to 0 and others to 1, so a favorite before a non-favorite gives 0 - 1 = -1 and
     * sorts first; ties fall back to name order.
     */
    public Comparator<SatelliteListItem> comparator = new Comparator<SatelliteListItem>() {
        @Override
        public int compare(SatelliteListItem station0, SatelliteListItem station1) {
            int result = (station0.favorite ? 0 : 1) - (station1.favorite ? 0 : 1);
            if (result == 0) {
                result = station0.info.name.compareTo(station1.info.name);
            }
            return result;
        }
    };

    public class SatelliteFilter<T> extends Filter {
        /**
         * Snapshot of the items that every search runs against, independent of what the adapter
         * currently shows.
         */
        public final ArrayList<T> values = new ArrayList<T>();

        public SatelliteFilter(List<T> values) {
            synchronized (this) {
                this.values.addAll(values);
            }
        }

        @Override
        public FilterResults performFiltering(CharSequence filterStr) {
            // Runs on Filter's worker thread; a null constraint throws here.
            String filterText = filterStr.toString().toLowerCase();

            FilterResults results = new FilterResults();
            // An empty query returns the whole snapshot list itself rather than a new one, so
            // every item is shown again.
            if (filterText.length() > 0) {
                ArrayList<T> filteredItems = new ArrayList<T>();
                for (T obj : values) {
                    if (obj.toString().toLowerCase().contains(filterText)) {
                        filteredItems.add(obj);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    results.values = values;
                    results.count = values.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; results.values is always one of the ArrayLists set in
            // performFiltering.
            ArrayList<T> filteredData = (ArrayList<T>) results.values;
            notifyDataSetChanged();
            // The adapter is rebuilt from the matches in snapshot order, so an earlier sort does
            // not carry over.
            clear();

            int count = filteredData.size();
            for (int idx = 0; idx < count; idx++) {
                add((SatelliteListItem) filteredData.get(idx));
            }
            notifyDataSetInvalidated();
        }
    }

    public SatelliteSearchAdapter(Context context, ArrayList<SatelliteListItem> items) {
        super(context, R.layout.map_stations_search_item_new, items);
        this.context = context;
        this.items = items;
    }

    public static class ViewHolder {
        public TextView stationName;
        public TextView noradId;
        public TextView launchYear;
        public ImageView favoriteIcon;
    }

    /**
     * Created lazily on first use; items added to the adapter afterwards are not in the filter's
     * snapshot.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new SatelliteFilter<>(items);
        }
        return filter;
    }

    public void sort(Comparator<? super SatelliteListItem> comparator) {
        super.sort(comparator);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SatelliteListItem item = getItem(position);
        ViewHolder viewHolder;
        // A new row is inflated and its views looked up once, then cached as the tag; recycled
        // rows reuse the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.map_stations_search_item_new, parent, false);
            viewHolder.stationName = convertView.findViewById(R.id.search_item_station_name);
            viewHolder.noradId = convertView.findViewById(R.id.search_item_station_ID);
            viewHolder.launchYear = convertView.findViewById(R.id.search_item_station_intd_year_full);
            viewHolder.favoriteIcon = convertView.findViewById(R.id.search_item_station_favorite);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.stationName.setText(item.info.name);
        // The NORAD id is concatenated into a string before it is passed to the format resource.
        viewHolder.noradId.setText(context.getString(R.string.tracksat_norad_id_value, "" + item.info.noradId));
        viewHolder.launchYear.setText(context.getString(R.string.tracksat_year_value, item.info.year));

        if (item.favorite) {
            viewHolder.favoriteIcon.setImageResource(R.drawable.ic_baseline_star_24);
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the row, and setting it here matters because a
            // recycled row may still be showing a star.
            viewHolder.favoriteIcon.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }
}

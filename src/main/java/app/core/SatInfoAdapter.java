/*
 * Shows DetailRow title and subtitle pairs in a list and filters them by a case-insensitive
 * substring of each row's toString(). The filter keeps its own copy of the rows present when it is
 * created. Every search runs over that copy, and publishResults replaces the adapter's contents
 * with the matches.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import hr.renrivel.robertpetrovic.tracksat.R;

import java.util.ArrayList;
import java.util.List;

public class SatInfoAdapter extends ArrayAdapter<DetailRow> {

    public int layoutResourceId;
    public final ArrayList<DetailRow> items;
    public Filter filter;

    public SatInfoAdapter(Context context, int layoutResourceId, ArrayList<DetailRow> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    /**
     * The filter is created on first request, so its copy holds the rows present at that moment,
     * and later calls reuse it.
     */
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new SatInfoFilter<DetailRow>(items);
        return filter;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        SatInfoViewHolder holder;
        DetailRow rowData = getItem(position);

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new SatInfoViewHolder();
            holder.title = row.findViewById(R.id.txt1);
            holder.subtitle = row.findViewById(R.id.txt2);
            row.setTag(holder);

        } else {
            holder = (SatInfoViewHolder) row.getTag();
        }

        holder.title.setText(rowData.title);
        holder.subtitle.setText(rowData.subtitle);
        return row;
    }

    public class SatInfoFilter<T> extends Filter {

        public final ArrayList<T> values = new ArrayList<>();

        public SatInfoFilter(List<T> values) {
            synchronized (this) {
                this.values.addAll(values);
            }
        }

        @Override
        public FilterResults performFiltering(CharSequence charSequence) {

            // The query is lowercased here and each value is lowercased below, so "ISS" and "iss"
            // match the same rows.
            String pattern = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // An empty query returns the whole copied list itself, not a new list. Publishing it
            // then restores every row.
            if (pattern.length() > 0) {
                ArrayList<T> items = new ArrayList<>();

                // Matching uses toString(), so what is searched depends on DetailRow's toString.
                // For example, the query "sat" keeps every row whose text contains "sat" in any
                // case.
                for (final T value : this.values)
                    if (value.toString().toLowerCase().contains(pattern))
                        items.add(value);

                results.count = items.size();
                results.values = items;

            } else {
                synchronized (this) {
                    results.values = this.values;
                    results.count = this.values.size();
                }
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // The results hold either the filtered list or the filter's full copy, and their rows
            // replace the adapter's contents through clear() and add().
            @SuppressWarnings("unchecked")
            ArrayList<DetailRow> values = (ArrayList<DetailRow>) filterResults.values;

            notifyDataSetChanged();

            clear();

            int i, l;
            for (i = 0, l = values.size(); i < l; i++) {
                add(values.get(i));
            }

            notifyDataSetInvalidated();
        }
    }

    public static class SatInfoViewHolder {
        public TextView title;
        public TextView subtitle;
    }
}

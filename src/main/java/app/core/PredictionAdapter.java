/*
 * Binds a list of PassInfo satellite passes to rows of predictions_list_item. Each row shows the
 * start and end time, each of two pass angles both through a string resource and as a compass
 * point, and a green check or red cross for the visible flag. Rows are reused through a view
 * holder kept in the view's tag. The optional click listener is attached only when a row is first
 * inflated.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hr.renrivel.robertpetrovic.tracksat.R;

import app.settings.orbit.model.PassInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PredictionAdapter extends ArrayAdapter<PassInfo> {

    public static final String[] COMPASS_POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE",
            "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    public View.OnClickListener clickListener;
    public Context context;

    public PredictionAdapter(Context context, ArrayList<PassInfo> values, View.OnClickListener clickListener) {
        super(context, R.layout.predictions_list_item, values);
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Expects degrees from 0 to 360 and picks the nearest of 16 points, each 22.5° wide. For
     * a=100: 100/360*16 = 4.44, which rounds to 4, "E". For a=355: 15.78 rounds to 16, and the
     * modulo wraps it to 0, "N".
     */
    public static String toCompassPoint(int a) {
        int index = Math.round(a / 360.0f * COMPASS_POINTS.length) % COMPASS_POINTS.length;
        return COMPASS_POINTS[index];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PredictionViewHolder holder;

        PassInfo item = getItem(position);

        // Views are looked up only when a row is first inflated; recycled rows take the holder
        // back from the tag instead.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.predictions_list_item, parent, false);

            holder = new PredictionViewHolder();
            holder.pass1Time = convertView.findViewById(R.id.predictions_item_pass_1);
            holder.pass2Time1 = convertView.findViewById(R.id.predictions_item_pass_2_item_1);
            holder.pass2Time2 = convertView.findViewById(R.id.predictions_item_pass_2_item_2);
            holder.pass3Time = convertView.findViewById(R.id.predictions_item_pass_3);
            holder.pass4Time1 = convertView.findViewById(R.id.predictions_item_pass_4_item_1);
            holder.pass4Time2 = convertView.findViewById(R.id.predictions_item_pass_4_item_2);
            holder.pass5Icon = convertView.findViewById(R.id.predictions_item_pass_5_img);
            convertView.setTag(holder);

            // Recycled rows keep the listener set when they were inflated, so it applies to every
            // row without being set on each bind.
            if (clickListener != null)
                convertView.setOnClickListener(clickListener);
        } else {
            holder = (PredictionViewHolder) convertView.getTag();
        }

        // The pattern gives, for example, "05.Mar 14:07". Month names come from the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM HH:mm");
        holder.pass1Time.setText(sdf.format(item.startTime()));
        holder.pass2Time1.setText(context.getString(R.string.sat_pass_times_adapter_msg1, item.pass2Angle));
        holder.pass2Time2.setText(toCompassPoint(item.pass2Angle));
        holder.pass3Time.setText(sdf.format(item.endTime()));
        holder.pass4Time1.setText(context.getString(R.string.sat_pass_times_adapter_msg1, item.pass4Angle));
        holder.pass4Time2.setText(toCompassPoint(item.pass4Angle));
        holder.pass5Icon.setImageResource(item.visible ? R.drawable.ic_baseline_check_24_green : R.drawable.ic_baseline_close_24_red);

        return convertView;
    }

    /**
     * ViewHolder
     */
    public static class PredictionViewHolder {
        public TextView pass1Time;
        public TextView pass2Time1;
        public TextView pass2Time2;
        public TextView pass3Time;
        public TextView pass4Time1;
        public TextView pass4Time2;
        public ImageView pass5Icon;
    }
}

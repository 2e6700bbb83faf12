/*
 * Shows each NearbyOutlet as one text row holding its name, code and distance. getView reuses a
 * cached name view through the row tag. getItemId returns the outlet's own id, so rows are tracked
 * by outlet rather than by position.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.NearbyOutlet;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class NearbyOutletListAdapter extends ArrayAdapter<NearbyOutlet> {
    private Context context;
    private int layoutId;

    public NearbyOutletListAdapter(Context context, int layoutId, List<NearbyOutlet> objects) {
        super(context, layoutId, objects);

        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        NearbyOutlet outlet = getItem(position);
        return outlet.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NearbyOutlet outlet = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.nameTextView = convertView.findViewById(R.id.name_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Builds two lines: the name with the code in parentheses, then the distance multiplied by
        // 1000, rounded and suffixed with m. For example, name X, code Y and distance 0.2504 give
        // "X (Y)" and "250 m", since 250.4 rounds to 250.
        holder.nameTextView.setText(String.format("%s (%s)\n%d m", outlet.outlet_name, outlet.outlet_code, Math.round(outlet.distance * 1000.0F)));

        return convertView;
    }

    /**
     * Caches the name view in the row tag, so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        public AppCompatTextView nameTextView;
    }

}

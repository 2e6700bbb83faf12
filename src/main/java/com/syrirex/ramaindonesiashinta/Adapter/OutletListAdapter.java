/*
 * Shows each SimpleOutlet as a text row with its name and code. The outlet matching
 * Constant.OUTLET_ANYWHERE_ID is colored blue. getView caches the name view together with the
 * layout's original text colors in the row tag. Every bind can then set either blue or the
 * original colors, so recycled rows never keep the wrong color. getItemId returns the outlet's own
 * id.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Model.SimpleOutlet;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class OutletListAdapter extends ArrayAdapter<SimpleOutlet> {
    private Context context;
    private int layoutId;

    public OutletListAdapter(Context context, int layoutId, List<SimpleOutlet> objects) {
        super(context, layoutId, objects);

        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        SimpleOutlet outlet = getItem(position);
        return outlet.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimpleOutlet outlet = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.nameTextView = convertView.findViewById(R.id.name_textView);
            // Records the colors once, right after inflation and before any setTextColor call, so
            // they stay the layout's own colors for the life of the row.
            holder.defaultTextColors = holder.nameTextView.getTextColors();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Name first, then the code in parentheses, so name N and code C give "N (C)".
        holder.nameTextView.setText(outlet.outlet_name + " (" + outlet.outlet_code + ")");

        // Only the outlet with id 379 is blue; a reused row gets its own color back.
        if (outlet.id == Constant.OUTLET_ANYWHERE_ID) {
            holder.nameTextView.setTextColor(Color.BLUE);
        } else {
            holder.nameTextView.setTextColor(holder.defaultTextColors);
        }

        return convertView;
    }

    /**
     * Holds the name view and the colors to restore for ordinary outlets.
     */
    private static class ViewHolder {
        public AppCompatTextView nameTextView;
        public ColorStateList defaultTextColors;
    }

}

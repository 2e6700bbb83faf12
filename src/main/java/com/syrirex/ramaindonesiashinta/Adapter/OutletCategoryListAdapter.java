/*
 * Shows each OutletCategory as a single text row holding its name. getView reuses a cached text
 * view stored in the row tag. getItemId returns the category's own id, so selection and clicks can
 * map back to a category instead of a position.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.OutletCategory;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class OutletCategoryListAdapter extends ArrayAdapter<OutletCategory> {
    private Context context;
    private int layoutId;

    public OutletCategoryListAdapter(Context context, int layoutId, List<OutletCategory> objects) {
        super(context, layoutId, objects);

        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        OutletCategory outletCategory = getItem(position);
        return outletCategory.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OutletCategory outletCategory = getItem(position);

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

        // The text is overwritten on every bind, so a recycled row never shows the previous
        // category's name.
        holder.nameTextView.setText(outletCategory.outlet_category_name);

        return convertView;
    }

    /**
     * Caches the name view in the row tag, so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        public AppCompatTextView nameTextView;
    }

}

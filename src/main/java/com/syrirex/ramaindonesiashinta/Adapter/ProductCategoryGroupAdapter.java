/*
 * Shows a list of product category groups, one text row per group with the group name. Rows are
 * reused through a tag-stored ViewHolder, so each view is looked up only when a row is first
 * inflated. Item ids are list positions, not group ids.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.ProductCategoryGroup;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class ProductCategoryGroupAdapter extends ArrayAdapter<ProductCategoryGroup> {
    private Context context;
    private int layoutId;

    public ProductCategoryGroupAdapter(Context context, int layoutId, List<ProductCategoryGroup> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ProductCategoryGroup item = getItem(position);

        // A new row is inflated only when there is no recycled one, and its title view is cached
        // in the holder for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.titleTextView = convertView.findViewById(R.id.title_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title is set on every call, so a reused row always shows the current group's name.
        holder.titleTextView.setText(item.product_category_group_name);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so if a group is added or removed earlier in the list, the ids
        // of all later groups change.
        return position;
    }

    private static class ViewHolder {
        public AppCompatTextView titleTextView;
    }
}

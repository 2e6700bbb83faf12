/*
 * Shows a list of product categories, one row per category, with its name and an icon for its
 * checked state. ListView calls getView for each visible position and passes back rows that have
 * scrolled away, so their views can be reused. Each row keeps its child views in a ViewHolder
 * stored as the row's tag. A checked category gets a blue check icon, and an unchecked one gets a
 * red close icon.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.syrirex.ramaindonesiashinta.Model.ProductCategory;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class ProductCategoryAdapter extends ArrayAdapter<ProductCategory> {
    /**
     * Kept so getView can get the layout inflater and resolve the blue and red colors.
     */
    private Context context;
    private int layoutId;

    public ProductCategoryAdapter(Context context, int layoutId, List<ProductCategory> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the category's own id, not its position, so an item keeps the same
        // id when rows before it are added or removed.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ProductCategory item = getItem(position);

        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.imageFlagImageView = convertView.findViewById(R.id.image_flag_imageView);
            holder.nameTextView = convertView.findViewById(R.id.name_textView);

            // Storing the holder as the tag lets a recycled row skip findViewById; the else branch
            // depends on every row inflated here carrying this tag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTextView.setText(item.product_category_name);

        // Both branches set the image and the tint, so a recycled row never keeps the icon or
        // color of the category it showed before; SRC_IN keeps the icon's shape and replaces its
        // color.
        if (item.is_checked) {
            holder.imageFlagImageView.setImageResource(R.drawable.ic_action_check_done_white);
            holder.imageFlagImageView.setColorFilter(ContextCompat.getColor(context, R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        } else {
            holder.imageFlagImageView.setImageResource(R.drawable.ic_action_close_cancel_white);
            holder.imageFlagImageView.setColorFilter(ContextCompat.getColor(context, R.color.colorRed), PorterDuff.Mode.SRC_IN);
        }

        return convertView;
    }

    private static class ViewHolder {
        public AppCompatImageView imageFlagImageView;
        public AppCompatTextView nameTextView;
    }
}

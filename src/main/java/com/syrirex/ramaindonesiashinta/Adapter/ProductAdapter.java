/*
 * Binds Product entries to rows showing the code and name beside a flag icon. getView inflates
 * layoutId only for rows with nothing to reuse and caches the two child views in the row tag.
 * getItemId returns the product's own id instead of its position.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.Product;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<Product> {
    private Context context;
    private int layoutId;

    public ProductAdapter(Context context, int layoutId, List<Product> objects) {
        super(context, layoutId, objects);

        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        Product product = getItem(position);
        return product.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Product product = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.imageFlagImageView = convertView.findViewById(R.id.image_flag_imageView);
            holder.nameTextView = convertView.findViewById(R.id.name_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Code first, then a pipe, then the name, so code P1 and name Soap give "P1 | Soap".
        holder.nameTextView.setText(product.product_code + " | " + product.product_name);

        // Every product row gets the same check icon, whatever the product's data.
        holder.imageFlagImageView.setImageResource(R.drawable.ic_action_check_done_white);

        return convertView;
    }

    /**
     * Caches the two child views in the row tag, so lookups run once per inflated row.
     */
    private static class ViewHolder {
        public AppCompatImageView imageFlagImageView;
        public AppCompatTextView nameTextView;
    }

}

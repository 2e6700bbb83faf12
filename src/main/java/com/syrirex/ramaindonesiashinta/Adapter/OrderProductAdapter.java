/*
 * Binds OrderProduct entries to rows that show the product's name and code plus an icon for its
 * save state. getView reuses cached child views through the row tag and picks the icon from two
 * flags in a fixed order. getItemId returns the product's own id.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.OrderProduct;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class OrderProductAdapter extends ArrayAdapter<OrderProduct> {
    private Context context;
    private int layoutId;

    public OrderProductAdapter(Context context, int layoutId, List<OrderProduct> objects) {
        super(context, layoutId, objects);

        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        OrderProduct product = getItem(position);
        return product.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderProduct product = getItem(position);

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

        // Name first, then the code in parentheses, so name N and code C give "N (C)".
        holder.nameTextView.setText(product.product_name + " (" + product.product_code + ")");

        // on_local_save is checked before on_server_save, so an item with both flags shows the
        // upload icon. The review icon appears only when neither flag is set. An icon is set on
        // every branch, so recycled rows never keep a stale flag.
        if (product.on_local_save) {
            holder.imageFlagImageView.setImageResource(R.drawable.ic_action_upload_white);
        } else if (product.on_server_save) {
            holder.imageFlagImageView.setImageResource(R.drawable.ic_action_check_done_white);
        } else {
            holder.imageFlagImageView.setImageResource(R.drawable.ic_action_review_user_white);
        }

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

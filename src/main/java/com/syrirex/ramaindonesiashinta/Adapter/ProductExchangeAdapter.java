/*
 * Shows a list of product exchanges, one row each, with text built from the consumer's full name,
 * the product name and the product code. Rows are reused through a ViewHolder kept in each row's
 * tag. Every row gets the same check icon, and item ids come from each exchange's id.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.ProductExchange;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class ProductExchangeAdapter extends ArrayAdapter<ProductExchange> {
    private Context context;
    private int layoutId;

    public ProductExchangeAdapter(Context context, int layoutId, List<ProductExchange> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        // Uses the exchange's own id, so a row's id does not shift when items are added before it.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ProductExchange item = getItem(position);

        // A new row is inflated and its image and text views are cached only when ListView has no
        // recycled row to offer.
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

        // For example, consumer "Consumer A", product "Soap" and code "S01" give the row text
        // "Consumer A for Soap (S01)".
        holder.nameTextView.setText(item.product_exchange_consumer_fullname + " for " + item.product_name + " (" + item.product_code + ")");

        // The icon does not depend on the item, so every exchange row shows the same check mark.
        holder.imageFlagImageView.setImageResource(R.drawable.ic_action_check_done_white);

        return convertView;
    }

    private static class ViewHolder {
        public AppCompatImageView imageFlagImageView;
        public AppCompatTextView nameTextView;
    }
}

/*
 * Shows a list of stock opname products, one row per product, with its name and code and an icon
 * for its save state. Rows are reused through a ViewHolder kept in each row's tag. The icon is
 * chosen from two flags: a local save comes first, then a server save, and a product with neither
 * gets a third icon. Item ids come from the product's own id.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.StockOpnameProduct;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class StockOpnameProductAdapter extends ArrayAdapter<StockOpnameProduct> {
    private Context context;
    private int layoutId;

    public StockOpnameProductAdapter(Context context, int layoutId, List<StockOpnameProduct> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        // The product's id is used as the row id, so it stays the same when other rows are
        // inserted or removed.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        StockOpnameProduct item = getItem(position);

        // A new row is inflated and its views are cached only when there is no recycled row to
        // reuse.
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

        // For example, product "Soap" with code "S01" shows as "Soap (S01)".
        holder.nameTextView.setText(item.product_name + " (" + item.product_code + ")");

        // on_local_save is checked first, so an item with both flags true shows the upload icon,
        // not the check mark.
        if (item.on_local_save) {
            holder.imageFlagImageView.setImageResource(R.drawable.ic_action_upload_white);
        } else {
            // This branch is reached only when there is no local save: on_server_save true gives
            // the check icon, and false gives the review icon.
            if (item.on_server_save) {
                holder.imageFlagImageView.setImageResource(R.drawable.ic_action_check_done_white);
            } else {
                holder.imageFlagImageView.setImageResource(R.drawable.ic_action_review_user_white);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        public AppCompatImageView imageFlagImageView;
        public AppCompatTextView nameTextView;
    }
}

/*
 * Fills rows from FacingShareProductCategory records, showing the category name and one status
 * icon. The icon comes from the on_local_save and on_server_save flags. Row views are cached in a
 * ViewHolder stored in the view tag.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.FacingShareProductCategory;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class FacingShareProductCategoryAdapter extends ArrayAdapter<FacingShareProductCategory> {

    private Context context;
    private int layoutId;
    private static class ViewHolder {
        public AppCompatImageView imageFlagImageView;
        public AppCompatTextView nameTextView;
    }

    public FacingShareProductCategoryAdapter(Context context, int layoutId, List<FacingShareProductCategory> items) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;

    }

    /**
     * Returns the category record's id as the row id, so the id follows the record rather than its
     * position.
     */
    @Override
    public long getItemId(int position) {
        final FacingShareProductCategory facingShareProductCategory = getItem(position);

        return facingShareProductCategory.id;
    }

    /**
     * A recycled convertView reuses its cached holder. Both the name and the icon are set on every
     * call so no earlier row's state remains.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final FacingShareProductCategory facingShareProductCategory = getItem(position);
        final ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.imageFlagImageView = convertView.findViewById(R.id.image_flag_imageView);
            viewHolder.nameTextView= convertView.findViewById(R.id.name_textView);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTextView.setText(facingShareProductCategory.product_category_name);


        // on_local_save is checked first, so a record with both flags true shows the upload icon.
        // Only server-saved records show the done icon, and records with neither flag show the
        // review icon.
        if (facingShareProductCategory.on_local_save) {
            viewHolder.imageFlagImageView.setImageResource(R.drawable.ic_action_upload_white);
        }
        else if (facingShareProductCategory.on_server_save) {
            viewHolder.imageFlagImageView.setImageResource(R.drawable.ic_action_check_done_white);
        }
        else {
            viewHolder.imageFlagImageView.setImageResource(R.drawable.ic_action_review_user_white);
        }

        return convertView;
    }
}

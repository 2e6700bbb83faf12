/*
 * Fills rows from Document records, showing title, description and, for type 1, a thumbnail
 * decoded from the record's raw bytes. Each row's child views are cached in a ViewHolder stored in
 * the view tag. Every bind rewrites all three views so recycled rows show only the current
 * document.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.Document;
import com.syrirex.ramaindonesiashinta.R;

import java.io.ByteArrayInputStream;
import java.util.List;

public class DocumentAdapter extends ArrayAdapter<Document> {

    private Context context;
    private int layoutId;
    private static class ViewHolder {
        public AppCompatTextView titleTextView;
        public AppCompatTextView descriptionTextView;
        public AppCompatImageView thumbnailImageView;
    }

    public DocumentAdapter(Context context, int layoutId, List<Document> items) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Returns the document's own id rather than the row position.
     */
    @Override
    public long getItemId(int position) {
        final Document document = getItem(position);

        return document.id;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Document document = getItem(position);
        final ViewHolder viewHolder;

        // Inflates a new row only when there is nothing to recycle and caches its three child
        // views.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.titleTextView = convertView.findViewById(R.id.title_textView);
            viewHolder.descriptionTextView = convertView.findViewById(R.id.description_textView);
            viewHolder.thumbnailImageView= convertView.findViewById(R.id.thumbnail_imageView);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleTextView.setText(document.transaction_absent_document_title);
        viewHolder.descriptionTextView.setText(document.transaction_absent_document_description);

        // Only type 1 gets a thumbnail. A type 1 document with no raw bytes shows the broken-image
        // drawable. BitmapFactory returns null for bytes it cannot decode, which leaves the image
        // empty.
        if (document.transaction_absent_document_type == 1) {
            if (document.document_raw != null) {
                Bitmap imageBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(document.document_raw));

                viewHolder.thumbnailImageView.setImageBitmap(imageBitmap);
            }
            else {
                viewHolder.thumbnailImageView.setImageResource(R.drawable.im_broken_image_250dp);
            }
        }
        else {
            // Other types clear both the resource and the drawable, so a recycled row does not
            // keep an earlier document's thumbnail.
            viewHolder.thumbnailImageView.setImageResource(0);
            viewHolder.thumbnailImageView.setImageDrawable(null);
        }

        return convertView;
    }
}

/*
 * Shows each PETemplateList entry as a single text row holding its photo evidence template title.
 * getView reuses a cached title view stored in the row tag. getItemId returns the template's own
 * id, so rows map back to templates rather than positions.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.PETemplateList;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class PETemplateListAdapter extends ArrayAdapter<PETemplateList> {
    private Context context;
    private int layoutId;

    public PETemplateListAdapter(Context context, int layoutId, List<PETemplateList> objects) {
        super(context, layoutId, objects);

        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        PETemplateList template = getItem(position);
        return template.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PETemplateList template = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.titleTextView = convertView.findViewById(R.id.title_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title is rewritten on every bind, so a recycled row never keeps the previous
        // template's title.
        holder.titleTextView.setText(template.photo_evidence_template_title);

        return convertView;
    }

    /**
     * Caches the title view in the row tag, so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        public AppCompatTextView titleTextView;
    }

}

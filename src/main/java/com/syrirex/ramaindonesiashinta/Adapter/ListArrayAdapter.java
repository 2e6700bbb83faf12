/*
 * Renders ListItem entries as label-plus-icon rows for an adapter view such as a spinner, where
 * getView draws the closed selection and getDropDownView draws each popup row. Both methods go
 * through customView. customView reuses a tagged holder, tints the text and icon with one of two
 * colors, and collapses any position found in hideItemIds. Both paths check the same hidden set.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.syrirex.ramaindonesiashinta.R;

import java.util.ArrayList;
import java.util.List;

public class ListArrayAdapter extends ArrayAdapter<ListItem> {

    private Context context;
    private int layoutResource;
    private int textViewResourceId;
    /**
     * Holds adapter positions rather than item ids, because both view methods test
     * contains(position) against it.
     */
    private ArrayList<Integer> hideItemIds;
    private int selectedListColor;
    private int defaultListColor;

    /**
     * A null hideItemIds becomes an empty list, so contains never runs on null. A non-null list is
     * kept by reference, so later edits by the caller change which rows collapse.
     */
    public ListArrayAdapter(Context context, int resource, int textViewResourceId, int defaultListColor, int selectedListColor, List<ListItem> objects, ArrayList<Integer> hideItemIds) {
        super(context, resource, textViewResourceId, objects);

        this.context = context;
        layoutResource = resource;
        this.textViewResourceId = textViewResourceId;
        this.defaultListColor = defaultListColor;
        this.selectedListColor = selectedListColor;

        if (hideItemIds != null) {
            this.hideItemIds = hideItemIds;
        } else {
            this.hideItemIds = new ArrayList<>();
        }
    }

    /**
     * Replaces the hidden set without calling notifyDataSetChanged, so rows already on screen keep
     * their state until they are bound again.
     */
    public void setHideItemIds(ArrayList<Integer> hideItemIds) {
        this.hideItemIds = hideItemIds;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return customView(position, convertView, parent, true, hideItemIds.contains(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return customView(position, convertView, parent, false, hideItemIds.contains(position));
    }

    /**
     * Inflates layoutResource only when there is no view to reuse. The layout must therefore
     * contain both textViewResourceId and icon_image_view, or the holder fields are null. Every
     * bound property is set on each call, because a recycled view still carries the previous
     * item's text, icon, tint and visibility.
     */
    private View customView(int position, View convertView, ViewGroup parent, boolean isDropDownView, boolean doHide) {
        ListItem item = getItem(position);

        ViewHolder holder;
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResource, parent, false);

            holder = new ViewHolder();
            holder.labelTextView = view.findViewById(textViewResourceId);
            holder.iconImageView = view.findViewById(R.id.icon_image_view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.labelTextView.setText(item.getText());

        // An icon id of 0 means no icon, so a reused row's icon is cleared.
        if (item.getIconResourceId() != 0) {
            holder.iconImageView.setImageResource(item.getIconResourceId());
        } else {
            holder.iconImageView.setImageDrawable(null);
        }

        // SRC_ATOP paints only the icon's opaque pixels in the chosen color, so the icon takes the
        // same color as its label.
        if (isDropDownView) {
            holder.labelTextView.setTextColor(defaultListColor);
            holder.iconImageView.setColorFilter(defaultListColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.labelTextView.setTextColor(selectedListColor);
            holder.iconImageView.setColorFilter(selectedListColor, PorterDuff.Mode.SRC_ATOP);
        }

        // A hidden row gets a height of 1 pixel and becomes GONE. Restoring happens only when a
        // reused view is GONE, so a view that was never collapsed keeps its inflated layout
        // params.
        if (doHide) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params);
            view.setVisibility(View.GONE);
        } else if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }

        return view;
    }

    /**
     * Caches the child lookups in the row's tag, so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        TextView labelTextView;
        ImageView iconImageView;
    }

}

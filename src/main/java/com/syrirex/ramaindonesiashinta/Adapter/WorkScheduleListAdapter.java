/*
 * Shows a list of work schedules, one row per schedule, with its date, a time line and the outlet.
 * Rows are reused through a ViewHolder kept in each row's tag, so the three text views are looked
 * up only when a row is first inflated. Item ids are list positions.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrirex.ramaindonesiashinta.Model.WorkSchedule;
import com.syrirex.ramaindonesiashinta.R;

import java.util.List;

public class WorkScheduleListAdapter extends ArrayAdapter<WorkSchedule> {
    private Context context;
    private int layoutId;

    public WorkScheduleListAdapter(Context context, int layoutId, List<WorkSchedule> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        WorkSchedule item = getItem(position);

        // A new row is inflated and all three text views are cached only when there is no recycled
        // row to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.dateTextView = convertView.findViewById(R.id.dateTextView);
            holder.statusTextView = convertView.findViewById(R.id.statusTextView);
            holder.outletTextView = convertView.findViewById(R.id.outletTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dateTextView.setText(item.date);
        // For example, time_label "Check In" and time "08:00" give "Check In [08:00]".
        holder.statusTextView.setText(String.format("%s [%s]", item.time_label, item.time));

        // Only outlet_code is checked: a schedule with a code shows "name (code)", for example
        // "Main Store (OT01)", and one without a code shows "-".
        if (item.outlet_code != null) {
            holder.outletTextView.setText(String.format("%s (%s)", item.outlet_name, item.outlet_code));
        } else {
            holder.outletTextView.setText("-");
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change for all later rows when a schedule is inserted or
        // removed earlier in the list.
        return position;
    }

    private static class ViewHolder {
        public AppCompatTextView dateTextView;
        public AppCompatTextView statusTextView;
        public AppCompatTextView outletTextView;
    }
}

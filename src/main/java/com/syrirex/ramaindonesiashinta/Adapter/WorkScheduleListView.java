/*
 * A list view that shows work schedules through a stored WorkScheduleListAdapter. setAdapter must
 * be called before addAll or removeAllLists, since both use the stored adapter. Schedules can only
 * be added in batches here, and each batch or clear ends with notifyDataSetChanged.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.WorkSchedule;

import java.util.List;

public class WorkScheduleListView extends BaseListView {
    private WorkScheduleListAdapter adapter;

    public WorkScheduleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorkScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkScheduleListView(Context context) {
        super(context);
    }

    /**
     * Passes the adapter to the parent view and keeps a typed reference, then removes the
     * inherited loading and no-data views as footers if they are set.
     */
    public void setAdapter(WorkScheduleListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;

        if (loadingView != null) {
            this.removeFooterView(loadingView);
        }

        if (noDataView != null) {
            this.removeFooterView(noDataView);
        }
    }

    /**
     * Adds the schedules in order and notifies once at the end; a null list throws.
     */
    public void addAll(List<WorkSchedule> objects) {
        for (int i = 0; i < objects.size(); i++) {
            this.adapter.add(objects.get(i));
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Clears every schedule and redraws the list as empty.
     */
    public void removeAllLists() {
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}

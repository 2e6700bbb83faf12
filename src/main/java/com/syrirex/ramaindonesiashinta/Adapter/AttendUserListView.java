/*
 * Wraps ListView with a typed AttendUserListAdapter and keeps a direct reference to it. Callers
 * can then add or clear rows and trigger a redraw without casting getAdapter().
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.AttendUser;

import java.util.List;

public class AttendUserListView extends BaseListView {
    private AttendUserListAdapter adapter;

    public AttendUserListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public AttendUserListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AttendUserListView(Context context) {
        super(context);
    }

    /**
     * Footer views added before the adapter are removed here, so the list starts with no loading
     * or no-data footer. setAdapter must run before addAll, removeAllLists or refresh.
     */
    public void setAdapter(AttendUserListAdapter adapter) {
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
     * Adds the records in list order, then notifies once so the list redraws.
     */
    public void addAll(List<AttendUser> attendUsers) {
        for (int i = 0; i<attendUsers.size(); i++) {
            adapter.add(attendUsers.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    public void removeAllLists() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws rows after records already in the adapter were changed in place.
     */
    public void refresh() {

        adapter.notifyDataSetChanged();
    }
}

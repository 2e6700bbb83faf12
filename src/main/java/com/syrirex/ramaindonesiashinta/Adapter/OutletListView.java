/*
 * A list view that holds an OutletListAdapter and adds, batch-adds or clears outlets through it.
 * Each change calls notifyDataSetChanged. setAdapter must run first, because every helper uses the
 * stored adapter. Attaching also removes the inherited loading and no-data footers.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.SimpleOutlet;

import java.util.List;

public class OutletListView extends BaseListView {
    private OutletListAdapter adapter;

    public OutletListView(Context context) {
        super(context);
    }

    public OutletListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutletListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls the parent's setAdapter, stores the adapter, and removes each inherited footer that is
     * non-null.
     */
    public void setAdapter(OutletListAdapter adapter) {
        super.setAdapter(adapter);

        this.adapter = adapter;

        // remove loadingView footer
        if (loadingView != null) {
            removeFooterView(loadingView);
        }

        // remove noDataView footer
        if (noDataView != null) {
            removeFooterView(noDataView);
        }
    }

    /**
     * Appends one outlet at the end and notifies the list.
     */
    public void add(SimpleOutlet object) {
        adapter.add(object);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the outlets in list order and calls notifyDataSetChanged after the loop.
     */
    public void addAll(List<SimpleOutlet> objects) {
        for (int i=0; i<objects.size(); i++) {
            adapter.add(objects.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every outlet and notifies, keeping the adapter attached for later adds.
     */
    public void removeAllLists() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

}

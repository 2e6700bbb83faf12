/*
 * A list view that holds a NearbyOutletListAdapter and adds, batch-adds or clears outlets through
 * it. Each change calls notifyDataSetChanged. setAdapter must come first, because every other
 * method uses the stored adapter. Attaching also removes the inherited loading and no-data
 * footers.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.NearbyOutlet;

import java.util.List;

public class NearbyOutletListView extends BaseListView {
    private NearbyOutletListAdapter adapter;

    public NearbyOutletListView(Context context) {
        super(context);
    }

    public NearbyOutletListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearbyOutletListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls the parent's setAdapter and keeps the adapter for the helpers below. It then removes
     * whichever inherited footers are non-null.
     */
    public void setAdapter(NearbyOutletListAdapter adapter) {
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
     * Appends one outlet and notifies, so the new row appears at the end of the list.
     */
    public void add(NearbyOutlet object) {
        adapter.add(object);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the outlets in list order and notifies after the loop.
     */
    public void addAll(List<NearbyOutlet> objects) {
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

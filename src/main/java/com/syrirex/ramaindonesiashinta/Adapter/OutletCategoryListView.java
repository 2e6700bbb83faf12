/*
 * A list view that holds an OutletCategoryListAdapter and adds, batch-adds or clears categories
 * through it. Each change is followed by notifyDataSetChanged. setAdapter must be called before
 * the other methods, which all use the stored adapter. Attaching also removes the inherited
 * loading and no-data footers.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.OutletCategory;

import java.util.List;

public class OutletCategoryListView extends BaseListView {
    private OutletCategoryListAdapter adapter;

    public OutletCategoryListView(Context context) {
        super(context);
    }

    public OutletCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutletCategoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes the adapter to the parent first, stores it, then removes whichever inherited footers
     * are non-null.
     */
    public void setAdapter(OutletCategoryListAdapter adapter) {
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
     * Appends one category at the end and notifies the list.
     */
    public void add(OutletCategory object) {
        adapter.add(object);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the categories in list order and calls notifyDataSetChanged after the loop.
     */
    public void addAll(List<OutletCategory> objects) {
        for (int i=0; i<objects.size(); i++) {
            adapter.add(objects.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears all categories and notifies, keeping the same adapter for later adds.
     */
    public void removeAllLists() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

}

/*
 * A list view that shows product category groups and holds its own typed
 * ProductCategoryGroupAdapter. setAdapter must be called first, because add, addAll and
 * removeAllLists use the stored adapter and would throw a NullPointerException without it. Each of
 * those methods changes the adapter's data and then calls notifyDataSetChanged so the list
 * redraws.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.ProductCategoryGroup;

import java.util.List;

public class ProductCategoryGroupListView extends BaseListView {
    private ProductCategoryGroupAdapter adapter;

    public ProductCategoryGroupListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProductCategoryGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductCategoryGroupListView(Context context) {
        super(context);
    }

    /**
     * Hands the adapter to the parent view and keeps a typed reference to it, then removes the
     * inherited loading and no-data views as footers if they exist.
     */
    public void setAdapter(ProductCategoryGroupAdapter adapter) {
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
     * Appends one group at the end of the list and refreshes the view.
     */
    public void add(ProductCategoryGroup object) {
        this.adapter.add(object);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds the groups in order and notifies only once after the loop; an empty list changes
     * nothing but still triggers a redraw, and a null list throws.
     */
    public void addAll(List<ProductCategoryGroup> objects) {
        for (int i = 0; i < objects.size(); i++) {
            this.adapter.add(objects.get(i));
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Empties the adapter, so the list shows no rows until new groups are added.
     */
    public void removeAllLists() {
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}

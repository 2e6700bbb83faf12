/*
 * A list view that shows products through a stored ProductAdapter. The adapter is set in
 * setAdapter, which must come before add, addAll or removeAllLists because they use it directly.
 * Each of those methods ends with notifyDataSetChanged so the list redraws.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.Product;

import java.util.List;

public class ProductListView extends BaseListView {
    private ProductAdapter adapter;

    public ProductListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProductListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductListView(Context context) {
        super(context);
    }

    /**
     * Gives the adapter to the parent view and stores it, then removes the inherited loading and
     * no-data views as footers if each is set.
     */
    public void setAdapter(ProductAdapter adapter) {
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
     * Adds one product at the end and refreshes the list.
     */
    public void add(Product object) {
        this.adapter.add(object);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds the products in order and notifies once when done; an empty list leaves the data as it
     * was.
     */
    public void addAll(List<Product> objects) {
        for (int i = 0; i < objects.size(); i++) {
            this.adapter.add(objects.get(i));
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Clears all products from the adapter and redraws the list as empty.
     */
    public void removeAllLists() {
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}

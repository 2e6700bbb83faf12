/*
 * A list view that shows product categories through a stored ProductCategoryAdapter. setAdapter
 * sets the adapter and must run before add, addAll or removeAllLists, since they use that field.
 * Each change to the data is followed by notifyDataSetChanged so the list redraws.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.ProductCategory;

import java.util.List;

public class ProductCategoryListView extends BaseListView {
    private ProductCategoryAdapter adapter;

    public ProductCategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProductCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductCategoryListView(Context context) {
        super(context);
    }

    /**
     * Passes the adapter to the parent view and keeps a typed copy, then removes the inherited
     * loading and no-data views as footers if they are set.
     */
    public void setAdapter(ProductCategoryAdapter adapter) {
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
     * Appends one category and refreshes the list.
     */
    public void add(ProductCategory object) {
        this.adapter.add(object);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds the categories in list order and notifies once at the end; a null list throws a
     * NullPointerException.
     */
    public void addAll(List<ProductCategory> objects) {
        for (int i = 0; i < objects.size(); i++) {
            this.adapter.add(objects.get(i));
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Clears every category from the adapter and redraws the list as empty.
     */
    public void removeAllLists() {
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}

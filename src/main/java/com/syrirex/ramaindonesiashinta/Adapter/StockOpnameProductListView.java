/*
 * A list view that shows stock opname products through its own stored StockOpnameProductAdapter.
 * setAdapter must be called first, since add, addAll and removeAllLists all use the stored adapter
 * and would throw a NullPointerException without it. Each change to the data is followed by
 * notifyDataSetChanged to redraw the rows.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.StockOpnameProduct;

import java.util.List;

public class StockOpnameProductListView extends BaseListView {
    private StockOpnameProductAdapter adapter;

    public StockOpnameProductListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StockOpnameProductListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockOpnameProductListView(Context context) {
        super(context);
    }

    /**
     * Sets the adapter on the parent view and keeps a typed reference, then removes the inherited
     * loading and no-data views as footers when present.
     */
    public void setAdapter(StockOpnameProductAdapter adapter) {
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
     * Appends one product and redraws the list.
     */
    public void add(StockOpnameProduct object) {
        this.adapter.add(object);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds the products in order and notifies once after the loop; a null list throws a
     * NullPointerException.
     */
    public void addAll(List<StockOpnameProduct> objects) {
        for (int i = 0; i < objects.size(); i++) {
            this.adapter.add(objects.get(i));
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Removes all products from the adapter and redraws the now empty list.
     */
    public void removeAllLists() {
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}

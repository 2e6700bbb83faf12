/*
 * A list view that shows product exchanges through its own stored ProductExchangeAdapter.
 * setAdapter has to be called before add, addAll or removeAllLists, since those read the stored
 * field. After each change to the data, it calls notifyDataSetChanged to redraw the rows.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.ProductExchange;

import java.util.List;

public class ProductExchangeListView extends BaseListView {
    private ProductExchangeAdapter adapter;

    public ProductExchangeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProductExchangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductExchangeListView(Context context) {
        super(context);
    }

    /**
     * Sets the adapter on the parent view and keeps a typed reference, then removes the inherited
     * loading and no-data views as footers when they are not null.
     */
    public void setAdapter(ProductExchangeAdapter adapter) {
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
     * Appends a single exchange and redraws the list.
     */
    public void add(ProductExchange object) {
        this.adapter.add(object);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds the exchanges one by one in order and notifies once after all of them are added;
     * passing null throws.
     */
    public void addAll(List<ProductExchange> objects) {
        for (int i = 0; i < objects.size(); i++) {
            this.adapter.add(objects.get(i));
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Removes all exchanges, leaving the list empty until new ones are added.
     */
    public void removeAllLists() {
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}

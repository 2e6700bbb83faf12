/*
 * A list view that holds an OrderProductAdapter and exposes add, batch add and clear on it, each
 * followed by notifyDataSetChanged. setAdapter must be called first, since every helper uses the
 * stored adapter. Attaching also removes the inherited loading and no-data footers.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.OrderProduct;

import java.util.List;

public class OrderProductListView extends BaseListView {
    private OrderProductAdapter adapter;

    public OrderProductListView(Context context) {
        super(context);
    }

    public OrderProductListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderProductListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls the parent's setAdapter and stores the adapter. It then removes each inherited footer
     * that is non-null.
     */
    public void setAdapter(OrderProductAdapter adapter) {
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
     * Appends one product to the end and notifies the list.
     */
    public void add(OrderProduct object) {
        adapter.add(object);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the products in list order and calls notifyDataSetChanged once the loop ends.
     */
    public void addAll(List<OrderProduct> objects) {
        for (int i=0; i<objects.size(); i++) {
            adapter.add(objects.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every product and notifies, keeping the adapter attached for further adds.
     */
    public void removeAllLists() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

}

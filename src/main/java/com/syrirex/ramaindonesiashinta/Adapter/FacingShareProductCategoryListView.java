/*
 * Wraps ListView with a typed FacingShareProductCategoryAdapter so callers can add, batch add and
 * clear categories, each followed by a redraw.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.FacingShareProductCategory;

import java.util.List;

public class FacingShareProductCategoryListView extends BaseListView {
    private FacingShareProductCategoryAdapter adapter;

    public FacingShareProductCategoryListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public FacingShareProductCategoryListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FacingShareProductCategoryListView(Context context) {
        super(context);
    }

    /**
     * Removes loading and no-data footers added before the adapter was set. Later calls need this
     * adapter, so it must be set first.
     */
    public void setAdapter(FacingShareProductCategoryAdapter adapter) {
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
     * Appends one category and notifies, so the new row appears at the end of the list.
     */
    public void add(FacingShareProductCategory facingShareProductCategory) {
        adapter.add(facingShareProductCategory);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the categories in list order and calls notifyDataSetChanged once after the loop.
     */
    public void addAll(List<FacingShareProductCategory> facingShareProductCategories) {
        for (int i = 0; i < facingShareProductCategories.size(); i++) {
            adapter.add(facingShareProductCategories.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the adapter and redraws. Footers are left as they are.
     */
    public void removeAllLists() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }
}

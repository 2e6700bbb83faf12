/*
 * Wraps BaseListView so that an AbsentListV1Adapter of AbsentList records can be attached and its
 * contents replaced in bulk. setAdapter must be called before addAll or removeAllLists, since only
 * it sets the adapter field they use. It also removes the loadingView and noDataView footers kept
 * by BaseListView.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.AbsentList;

import java.util.List;

public class AbsentV1ListView extends BaseListView {

    private AbsentListV1Adapter adapter;

    public AbsentV1ListView(Context context) {
        super(context);
    }

    public AbsentV1ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsentV1ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the typed adapter for later bulk changes, and removes the loading and no-data footers
     * if they exist.
     */
    public void setAdapter(AbsentListV1Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        if (loadingView != null) {
            removeFooterView(loadingView);
        }
        if (noDataView != null) {
            removeFooterView(noDataView);
        }
    }

    /**
     * Appends the records in order, then notifies once; passing an empty list still triggers a
     * refresh.
     */
    public void addAll(List<AbsentList> datas)
    {
        for(int i = 0; i < datas.size(); i++)
        {
            adapter.add(datas.get(i));
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Clears all records and notifies, leaving the list empty.
     */
    public void removeAllLists()
    {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }
}

/*
 * Provides a ListView that asks an EndlessListener for more data when scrolling reaches the end.
 * It also switches loading and no-data footers. The caller is expected to call setAsLoading when a
 * load starts and setAsFinished when it ends. The isLoading flag set between those calls is the
 * only thing that stops repeated loadData calls while a load is running.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class BaseListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Notified from onScroll when the last item becomes visible. While it is null, scrolling never
     * triggers a load.
     */
    public EndlessListener listener;
    public View loadingView;
    public View noDataView;
    /**
     * Set by setAsLoading and cleared by setAsFinished. It is checked in onScroll.
     */
    public boolean isLoading;

    public BaseListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // The view listens to its own scroll events, so every constructor registers itself.
        this.setOnScrollListener(this);
    }

    public BaseListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setOnScrollListener(this);
    }

    public BaseListView(Context context) {
        super(context);
        this.setOnScrollListener(this);
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    /**
     * Fires on every scroll callback and layout pass, not only once. Example: firstVisibleItem 10,
     * visibleItemCount 5 and totalItemCount 15 give 15 >= 15, so loadData runs unless isLoading is
     * set. An empty adapter never triggers a load.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener == null)
            return;
        if (this.getAdapter() == null)
            return;
        if (this.getAdapter().getCount() == 0)
            return;
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (! isLoading)
                listener.loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Returns the current listener.
     */
    public EndlessListener getListener() {
        return listener;
    }

    /**
     * Inflates the footer without a parent and adds it at once, so the loading view shows as soon
     * as this is called.
     */
    public void setLoadingView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = inflater.inflate(layoutId, null);
        this.addFooterView(loadingView);
    }

    public void setNoDataView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        noDataView = inflater.inflate(layoutId, null);
        this.addFooterView(noDataView);
    }

    public void viewAsNoData() {
        if (noDataView != null)
            this.addFooterView(noDataView);
    }

    /**
     * Hides the no-data footer, shows the loading footer and sets isLoading, which blocks further
     * loadData calls from onScroll.
     */
    public void setAsLoading() {
        if (noDataView != null)
            this.removeFooterView(noDataView);
        if (loadingView != null)
            this.addFooterView(loadingView);
        isLoading = true;
    }

    /**
     * Needs an adapter to be set. It removes the loading footer and adds the no-data footer when
     * the adapter reports no rows, then clears isLoading so the next scroll to the end can load
     * again.
     */
    public void setAsFinished() {
        if (loadingView != null)
            this.removeFooterView(loadingView);
        if (getAdapter().getCount() == 0)
            viewAsNoData();
        isLoading = false;
    }

    /**
     * Callback run from onScroll when the end of the list is reached and no load is marked
     * running.
     */
    public static interface EndlessListener {
        void loadData();
    }

}

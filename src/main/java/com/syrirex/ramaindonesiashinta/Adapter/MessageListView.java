/*
 * A list view that holds a MessageListAdapter and offers batch add and clear on it. setAdapter
 * must run before addAll or removeAllLists, since both use the stored adapter field. Attaching an
 * adapter also removes the inherited loadingView and noDataView footers when they exist.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.Message;

import java.util.List;

public class MessageListView extends BaseListView {
    private MessageListAdapter adapter;

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hands the adapter to the parent first and then removes footers. Each footer is removed only
     * when its inherited reference is non-null.
     */
    public void setAdapter(MessageListAdapter adapter) {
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
     * Appends the messages in list order and calls notifyDataSetChanged after the loop, so the
     * list redraws once the whole batch is in.
     */
    public void addAll(List<Message> objects) {
        for (int i=0; i<objects.size(); i++) {
            adapter.add(objects.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the adapter and notifies, leaving the same adapter attached for later addAll calls.
     */
    public void removeAllLists() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

}

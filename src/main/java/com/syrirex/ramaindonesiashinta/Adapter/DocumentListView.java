/*
 * Wraps ListView with a typed DocumentAdapter so callers can add one document, add a batch or
 * clear the list, each followed by a redraw.
 */
package com.syrirex.ramaindonesiashinta.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.syrirex.ramaindonesiashinta.Model.Document;

import java.util.List;

public class DocumentListView extends BaseListView {
    private DocumentAdapter adapter;

    public DocumentListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public DocumentListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DocumentListView(Context context) {
        super(context);
    }

    /**
     * Removes any footers added earlier, so a freshly set adapter starts without loading or
     * no-data rows. It must be called before add, addAll or removeAllLists.
     */
    public void setAdapter(DocumentAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;

        if (loadingView != null) {
            this.removeFooterView(loadingView);
        }

        if (noDataView != null) {
            this.removeFooterView(noDataView);
        }
    }


    public void add(Document document) {
        adapter.add(document);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the documents in list order and notifies once at the end.
     */
    public void addAll(List<Document> documents) {
        for (int i = 0; i < documents.size(); i++) {
            adapter.add(documents.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    public void removeAllLists() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }
}

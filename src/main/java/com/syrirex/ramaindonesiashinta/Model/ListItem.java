/*
 * Mutable list entry with text, an icon resource id and a long id, each exposed by a getter and a
 * fluent setter.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class ListItem {

    private String text;
    private int iconResourceId;
    private long id;

    public long getId() {
        return id;
    }

    /**
     * Each setter returns this, so calls chain: new ListItem().setText("A").setId(3) yields one
     * item with text "A" and id 3.
     */
    public ListItem setId(long id) {
        this.id = id;
        return this;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public ListItem setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
        return this;
    }

    public String getText() {
        return text;
    }

    public ListItem setText(String text) {
        this.text = text;
        return this;
    }
}

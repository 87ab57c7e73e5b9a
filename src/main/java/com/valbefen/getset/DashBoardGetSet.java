package com.valbefen.getset;

import android.graphics.drawable.Drawable;

/**
 * A home dashboard tile: the id the click handler routes on, its label and its icon.
 */
public class DashBoardGetSet {

    private String id = "";
    private String text = "";
    private Drawable drawable;

    public DashBoardGetSet() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}

/*
 * Adds no behaviour of its own: each of the three constructors passes its arguments straight to
 * RecyclerView, so the view can be declared in layouts or built in code exactly like a plain
 * RecyclerView.
 */
package com.zenvaza.photovideomaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The album's RecyclerView; the activity shows its empty view itself.
 */
public class EmptyRecyclerView extends RecyclerView {

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

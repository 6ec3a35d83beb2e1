package com.galvinor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The grid of statuses; its layout animation (R.anim.anim) runs as a grid layout animation,
 * column by column and row by row.
 */
public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

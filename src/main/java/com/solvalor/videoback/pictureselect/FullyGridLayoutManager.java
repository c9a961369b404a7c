package com.solvalor.videoback.pictureselect;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of picked pictures; it grows with its content.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        // All layout behaviour comes from GridLayoutManager.
        super(context, spanCount, orientation, reverseLayout);
    }
}

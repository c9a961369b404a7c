/*
 * SeekBar subclass with no added behaviour; it only passes the context and attributes on to
 * SeekBar.
 */
package com.solvalor.videoback.ijkplayer.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's seek bar.
 */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

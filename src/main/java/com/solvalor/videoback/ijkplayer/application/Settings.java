package com.solvalor.videoback.ijkplayer.application;

import android.content.Context;

/**
 * The player's settings: the stand-in player takes none.
 */
public class Settings {

    /**
     * The context is not kept.
     */
    public Settings(Context context) {
    }
}

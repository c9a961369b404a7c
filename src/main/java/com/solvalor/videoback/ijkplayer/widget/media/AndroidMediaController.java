package com.solvalor.videoback.ijkplayer.widget.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * The system's media controller, handed to IjkVideoView.
 */
public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context, boolean useFastForward) {
        // useFastForward goes to the platform controller's fast-forward and rewind buttons.
        super(context, useFastForward);
    }
}

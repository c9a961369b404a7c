package com.solvalor.videoback.utils;

import android.os.Environment;

/**
 * The app's working folders under external storage. The ffmpeg commands are split on spaces, so
 * neither path may hold one.
 */
public class ConstantUtil {

    /**
     * Where the results are written; callers append a file name, so it ends with a separator.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/VideoBack/";

    /**
     * Scratch folder for the numbered images of a merge; callers append "/img<i>.jpg".
     */
    public static final String TEMPPATH = PATH + "temp";
}

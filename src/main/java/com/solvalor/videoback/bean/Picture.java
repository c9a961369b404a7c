/*
 * Plain holder with no logic of its own: each getter returns what its setter last stored, and null
 * before any set.
 */
package com.solvalor.videoback.bean;

import android.graphics.Bitmap;

/**
 * One file of the works list: its thumbnail, path and name.
 */
public class Picture {
    /**
     * The thumbnail is held in memory next to the file's path and name.
     */
    private Bitmap bitmap;
    private String path;
    private String name;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

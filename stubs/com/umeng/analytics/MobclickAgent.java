package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for Umeng's page analytics (no registry serves Umeng): it records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

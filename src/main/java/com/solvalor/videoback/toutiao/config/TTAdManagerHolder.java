package com.solvalor.videoback.toutiao.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.solvalor.videoback.App;

/**
 * Sets up the ad SDK once, when the app starts.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        // Must run before TTSplashUtils asks TTAdSdk for its ad manager.
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(App.TOUTIAO_APP_ID).build());
    }
}

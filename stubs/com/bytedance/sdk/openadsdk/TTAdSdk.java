package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Plain stand-in for the Pangle ad SDK (no registry serves it): it never fills an ad.
 */
public class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    /**
     * Empty; the SDK's init sets it up from the config.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}

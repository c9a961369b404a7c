package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Plain stand-in for the Pangle ad SDK (no registry serves it): it never fills an ad.
 */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}

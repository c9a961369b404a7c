package com.bytedance.sdk.openadsdk;

/**
 * Plain stand-in for the Pangle ad SDK (no registry serves it): it never fills an ad.
 * Every splash request fails at once with "no ad".
 */
public class TTAdNative {

    /**
     * Ignores the slot and timeout, which the SDK uses.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onError(20001, "no ad");
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}

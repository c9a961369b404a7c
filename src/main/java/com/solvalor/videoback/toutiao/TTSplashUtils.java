/*
 * Requests a splash ad for the given code id and, once it loads, puts the ad's view alone in the
 * container. The caller's onFinish runs on a load error, on a load timeout, when the user skips
 * the ad or when the ad's time runs out. The listener is called without a null check, so one must
 * be given.
 */
package com.solvalor.videoback.toutiao;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Loads a splash ad into a container and reports once it is over, skipped, failed or timed out.
 */
public class TTSplashUtils {

    /**
     * Passed to loadSplashAd as its load timeout; when it passes, onTimeout ends the splash.
     */
    private static final int AD_TIME_OUT = 3000;

    public interface ISplashAdListener {
        void onFinish();
    }

    public static void initSplashAd(Activity activity, String codeId, final FrameLayout container,
                                    final ISplashAdListener listener) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onFinish();
            }

            @Override
            public void onTimeout() {
                listener.onFinish();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // Clears the container first so the ad's view is the only child.
                container.removeAllViews();
                container.addView(ad.getSplashView());
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdSkip() {
                        listener.onFinish();
                    }

                    @Override
                    public void onAdTimeOver() {
                        listener.onFinish();
                    }
                });
            }
        }, AD_TIME_OUT);
    }
}

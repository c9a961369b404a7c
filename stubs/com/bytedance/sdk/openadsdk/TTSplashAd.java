package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Plain stand-in for the Pangle ad SDK (no registry serves it): it never fills an ad.
 */
public interface TTSplashAd {

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdSkip();

        void onAdTimeOver();
    }
}

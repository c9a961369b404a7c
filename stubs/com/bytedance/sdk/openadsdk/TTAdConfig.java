package com.bytedance.sdk.openadsdk;

/**
 * Plain stand-in for the Pangle ad SDK (no registry serves it): it never fills an ad.
 */
public class TTAdConfig {

    public static class Builder {

        /**
         * Ignores the id; the SDK's builder keeps it.
         */
        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}

package com.bytedance.sdk.openadsdk;

/**
 * Plain stand-in for the Pangle ad SDK (no registry serves it): it never fills an ad.
 */
public class AdSlot {

    public static class Builder {

        /**
         * Ignores the id; the SDK's builder keeps it.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}

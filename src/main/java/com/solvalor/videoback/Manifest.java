/*
 * Declares one app-specific permission name string, nested under permission like the platform's
 * Manifest class.
 */
package com.solvalor.videoback;

public final class Manifest {
    public static final class permission {

        /**
         * 穿山甲Permission
         */
        public static final String TT_PANGOLIN = "com.solvalor.videoback.openadsdk.permission.TT_PANGOLIN";
    }
}

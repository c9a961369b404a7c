/*
 * Converts between dp, sp and pixels using the display metrics of the App singleton; sp uses
 * scaledDensity, which includes the user's font scale. Each result is rounded by adding 0.5 and
 * truncating: 10.3dp at density 2.0 gives (int)(20.6 + 0.5) = 21px.
 */
package com.solvalor.videoback.cardview;

import com.solvalor.videoback.App;

/**
 * 像素单位转换
 */
public final class SizeUtils {

    /**
     * dp -> px
     */
    public static int dp2px(float dp) {
        return (int) (dp * App.getsInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px -> dp
     */
    public static int px2dp(float px) {
        return (int) (px / App.getsInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp -> px
     */
    public static int sp2px(float sp) {
        return (int) (sp * App.getsInstance().getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * px -> sp
     */
    public static int px2sp(float px) {
        return (int) (px / App.getsInstance().getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }
}

/*
 * Runs once per process start: it installs MultiDex while the base context is attached, then
 * stores the instance in static fields so other code can reach the application context, and
 * initializes the Umeng SDK and the ad manager holder. It also holds the ad slot id constants that
 * the splash screen uses.
 */
package com.solvalor.videoback;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.solvalor.videoback.toutiao.config.TTAdManagerHolder;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {

    /**
     * Null until onCreate runs, so getsInstance and getContext return null if called before then.
     */
    private static App sInstance;
    public static Context mAppContext;

    public static App getsInstance() {
        return sInstance;
    }

    /**
     * Passed by AppSplashActivity.startAd to TTSplashUtils.initSplashAd.
     */
    public static final String TOUTIAO_APP_HWKAD = "887333155"; //开屏
    public static final String TOUTIAO_APP_ID = "YOUR_TOUTIAO_APP_ID";
    public static final String TOUTIAO_APP_HWJAD = "945222686";
    public static final String TOUTIAO_APP_HWCAD1 = "947078899";
    public static final String TOUTIAO_APP_HWCAD2 = "947078918";

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mAppContext = this;

        UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "hw", UMConfigure.DEVICE_TYPE_PHONE, null);

        // 初始化穿山甲
        TTAdManagerHolder.init(this);


    }


    public static Context getContext() {
        return mAppContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time the SDKs are initialized.
        MultiDex.install(base);
    }
}

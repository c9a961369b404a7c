/*
 * Splash screen that waits 300 ms, then asks the version endpoint how to start. On a successful
 * response, markers inside updateInfo set the static flags jili and isshowad and choose between
 * going straight to MainActivity or showing a splash ad. Any other result code, a parse or read
 * failure, or a request error falls back to the ad with isshowad set to 1. Both routes end in
 * startNoAd, which opens MainActivity with a fade and finishes this activity.
 */
package com.solvalor.videoback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.solvalor.videoback.network.RetrofitHelper;
import com.solvalor.videoback.toutiao.TTSplashUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppSplashActivity extends Activity {
    /**
     * The image grows from 1.0 to 1.13 on both axes, 13% larger, over ANIMATION_TIME milliseconds
     * (2000 ms, i.e. 2 s).
     */
    private static final float SCALE_END = 1.13F;
    private static final int ANIMATION_TIME = 2000;
    /**
     * Becomes 1 when a successful response's updateInfo contains "shjili", and 0 otherwise. The
     * failure paths never touch it, so after a failed check it stays at its default of 0 or keeps
     * its last value.
     */
    public static int jili = 0;
    ImageView mSplashImage;
    FrameLayout adLayout;

    /**
     * Set to 0 only when result is 1 and updateInfo contains "8hwj". Every other path sets it to
     * 1.
     */
    public static int isshowad = 1;

    private String projectName = "videobackad";
    /**
     * Holds the timer subscription first, then is replaced by the network subscription in
     * checkVersion, so onDestroy cancels whichever one is current.
     */
    private Subscription subscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window starts without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this).init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_1);

        ImmersionBar.with(this).init();
        // Must follow setContentView: the binder looks the views up in the inflated layout, so
        // mSplashImage and adLayout stay null until this call.
        ButterKnife.bind(this);

        subscription = Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        checkVersion();
                    }
                });
    }

    /**
     * 开始动画
     */
    private void startAnim() {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mSplashImage, "scaleX", 1.0F, SCALE_END);
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(mSplashImage, "scaleY", 1.0F, SCALE_END);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIMATION_TIME).play(animator).with(animator1);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startActivity(new Intent(AppSplashActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    private void checkVersion() {
        // The request is subscribed on the io scheduler, but the callbacks run on the main thread
        // so that startAd and startNoAd can touch views and start activities.
        subscription = RetrofitHelper.getEssayApi()
                .checkVersionApi("1", projectName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                               int resultCode = -1;
                               String resultDec = "";

                               @Override
                               public void call(ResponseBody responseBody) {
                                   try {
                                       String result = responseBody.string();
                                       try {
                                           JSONObject jsonObject = new JSONObject(result);
                                           resultCode = jsonObject.getInt("result");
                                           // Example:
                                           // {"result":1,"versionNum":3,"updateInfo":"shjili
                                           // 8hwk"} gives jili=1, isshowad=1, then startNoAd. A
                                           // missing versionNum or updateInfo makes getInt or
                                           // getString throw, which sends the flow to the catch
                                           // and startAd.
                                           if (resultCode == 1) {
                                               jsonObject.getInt("versionNum");

                                               String info = jsonObject.getString("updateInfo");
                                               if (info.contains("shjili")) {
                                                   jili = 1;
                                               } else {
                                                   jili = 0;
                                               }

                                               //含 8hwj 时不显示广告
                                               if (info.contains("8hwj")) {
                                                   isshowad = 0;
                                               } else {
                                                   isshowad = 1;
                                               }

                                               //含 8hwk 时跳过开屏广告
                                               if (info.contains("8hwk")) {
                                                   startNoAd();
                                               } else {
                                                   startAd();

                                               }
                                           } else {
                                               // A result other than 1 shows the ad and leaves jili
                                               // unchanged.
                                               startAd();
                                               isshowad = 1;
                                           }

                                       } catch (Exception e) {
                                           startAd();
                                           isshowad = 1;
                                       }


                                   } catch (IOException e) {
                                       e.printStackTrace();
                                       startAd();
                                       isshowad = 1;
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                startAd();
                                isshowad = 1;
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // subscription is always assigned in onCreate, so it is non-null here. Unsubscribing stops
        // a pending timer or request from starting activities after destroy.
        subscription.unsubscribe();
    }

    /**
     * Finishes the splash so back from MainActivity does not return here.
     */
    public void startNoAd() {
        startActivity(new Intent(AppSplashActivity.this, MainActivity.class));
        finish();
        // Must come right after startActivity/finish to replace the default transition with a
        // fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public void startAd() {
        // Hides the splash image before the ad is loaded into adLayout.
        mSplashImage.setVisibility(View.GONE);
        TTSplashUtils.initSplashAd(this, App.TOUTIAO_APP_HWKAD, adLayout, new TTSplashUtils.ISplashAdListener() {

            @Override
            public void onFinish() {
                // The ad route exits through the same path as the no-ad route.
                startNoAd();
            }
        });

    }
}

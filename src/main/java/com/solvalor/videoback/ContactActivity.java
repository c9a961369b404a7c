/*
 * Shows one of three text pages, chosen by the "type" intent extra, under a toolbar whose back
 * icon closes the screen. The score entry sends an ACTION_VIEW market intent for this app's
 * package.
 */
package com.solvalor.videoback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 联系作者界面
 */

public class ContactActivity extends Activity implements View.OnClickListener {

    TextView contentTv;
    TextView titleTv;
    ImageView leftIv;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_layout);
        initView();
    }

    /**
     * 初始化控件及返回点击监听
     */

    public void initView() {
        contentTv = findViewById(R.id.content_tv);
        titleTv = findViewById(R.id.tool_title_tv);
        leftIv = findViewById(R.id.ivLeftIv);

        type = getIntent().getStringExtra("type");

        // Comparing from the literal side keeps a null type from throwing: with no extra, type is
        // null and the else branch runs.
        if ("about".equals(type)) {
            titleTv.setText(R.string.about);
            contentTv.setText(R.string.about_content);

        } else if ("feedback".equals(type)) {
            titleTv.setText(R.string.feedback);
            contentTv.setText(R.string.feedback_content);

        } else {
            titleTv.setText(R.string.copyright);
            contentTv.setText(R.string.contact_content);

        }

        leftIv.setBackgroundResource(R.mipmap.icon_back);
        // Back icon only closes this screen; love_tv and score_tv go to the activity's onClick.
        findViewById(R.id.love_tv).setOnClickListener(this);
        findViewById(R.id.score_tv).setOnClickListener(this);
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.this.finish();
            }
        });
    }

    /**
     * 根据点击事件id执行对应操作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.love_tv:
                // Clicks on love_tv reach this case and nothing happens.
                break;

            case R.id.score_tv:
                gotoMarket();
                break;
        }
    }

    /**
     * 跳转应用市场，无可用市场应用时忽略
     */
    public void gotoMarket() {
        // The URI is built from getPackageName, so it always points at this app's own market
        // listing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }
}

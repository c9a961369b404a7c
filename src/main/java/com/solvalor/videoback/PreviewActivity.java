package com.solvalor.videoback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvalor.videoback.view.CustomVideoView;

/**
 * Shows a result: with from 0 the video at "path" plays full screen; with from 1 the result has no
 * video, so a picture is shown and an audio file is played.
 */
public class PreviewActivity extends Activity implements View.OnClickListener {
    CustomVideoView mVideoView;
    ImageView mPreviewIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        String path = getIntent().getStringExtra("path");
        int from = getIntent().getIntExtra("from", 0);
        ImageView leftIv = findViewById(R.id.ivLeftIv);
        leftIv.setOnClickListener(this);
        ((TextView) findViewById(R.id.tool_title_tv)).setText(R.string.preview);
        mVideoView = findViewById(R.id.preview_video);
        mPreviewIv = findViewById(R.id.preview_iv);
        // A from-1 result that is a picture is only shown: the video view is hidden and no
        // playback starts.
        if (from == 1 && path.endsWith(".jpg")) {
            mVideoView.setVisibility(View.GONE);
            Glide.with(this).load(path).into(mPreviewIv);
            return;
        }
        // Only from 0 hides the picture view. Any other from keeps it shown while the path plays
        // below.
        if (from == 0) {
            mPreviewIv.setVisibility(View.GONE);
        }
        // The video view opens the path for video and audio results alike.
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivLeftIv) {
            finish();
        }
    }
}

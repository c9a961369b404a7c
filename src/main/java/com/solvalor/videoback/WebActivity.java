/*
 * Loads the URL from the "url" intent extra into the WebView and shows the "title" extra as the
 * toolbar title. The toolbar's left image closes the screen through onClick.
 */
package com.solvalor.videoback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ImageView leftIv = findViewById(R.id.ivLeftIv);
        // The activity itself is the listener; onClick tells this image apart by its id.
        leftIv.setOnClickListener(this);
        ((TextView) findViewById(R.id.tool_title_tv)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivLeftIv) {
            finish();
        }
    }
}

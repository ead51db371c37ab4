package com.elrotro.mgarden.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.pinyin.R;

/**
 * Shows the web page given in the "url" extra.
 */
public class CourseCenterActivity extends BaseActivity implements H5WebView {

    protected WebView mWebView;

    public static void launcher(Activity activity, String url, Class<? extends CourseCenterActivity> type) {
        Intent intent = new Intent(activity, type);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_center);
        mWebView = findViewById(R.id.webView);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}

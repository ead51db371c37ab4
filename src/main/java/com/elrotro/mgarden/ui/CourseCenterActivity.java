/*
 * Hosts a WebView that loads the URL passed in the "url" extra, with a back button that finishes
 * the activity. Each navigation the page starts goes first to mUrlInterceptors in list order. The
 * first interceptor that returns true consumes it, and the WebView loads the URL itself only if
 * none does. Subclasses inherit all of this and are started through launcher with their own class.
 */
package com.elrotro.mgarden.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.pinyin.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the web page given in the "url" extra; each URL the page opens is offered to the
 * UrlInterceptors first, and the page keeps the ones none of them consumes.
 */
public class CourseCenterActivity extends BaseActivity implements H5WebView {

    protected WebView mWebView;
    /**
     * Arrays.asList gives a fixed-size list, so elements can be replaced but interceptors cannot
     * be added or removed.
     */
    protected final List<UrlInterceptor> mUrlInterceptors = Arrays.asList(new PaymentUrlInterceptor());

    /**
     * type picks the activity class to start, so one launcher opens this screen or any subclass.
     */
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
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                for (UrlInterceptor interceptor : mUrlInterceptors) {
                    if (interceptor.handleUrl(CourseCenterActivity.this, view, Uri.parse(url))) {
                        return true;
                    }
                }
                // false lets the WebView load the URL as usual.
                return false;
            }
        });
        findViewById(R.id.back).setOnClickListener(v -> finish());
        loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}

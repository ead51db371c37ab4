/*
 * Contract for code that may take over a URL loaded in a web view, returning true when it does.
 */
package com.elrotro.mgarden.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.elrotro.mgarden.ui.base.BaseActivity;

public interface UrlInterceptor {

    boolean handleUrl(BaseActivity activity, WebView view, Uri uri);
}

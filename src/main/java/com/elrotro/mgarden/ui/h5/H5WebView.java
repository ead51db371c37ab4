package com.elrotro.mgarden.ui.h5;

/**
 * A screen that shows web pages and can load another one in place.
 */
public interface H5WebView {
    /**
     * Loads url into this screen's web view, replacing the current page.
     */
    void loadUrl(String url);
}

/*
 * Presents the inherited course-center screen as a dimmed floating window with a fixed aspect
 * ratio, a transparent web view and no back button. It subscribes to the shared AppUtils instance
 * in onCreate and unsubscribes in onDestroy, and any notification from it closes the window.
 */
package com.elrotro.mgarden.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.elrotro.mgarden.utils.common.AppUtils;
import com.elrotro.pinyin.R;

import java.util.Observable;
import java.util.Observer;

public class MCDetailsActivity extends CourseCenterActivity implements Observer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager windowManager = getWindow().getWindowManager();
        Rect displayRect = new Rect();
        windowManager.getDefaultDisplay().getRectSize(displayRect);

        float minSide = Math.min(displayRect.width(), displayRect.height());
        WindowManager.LayoutParams p = getWindow().getAttributes();

        // The shorter display side sets the size while the window keeps a 1083:665 ratio: on
        // 1080x1920 the width is 864 and the height 864*665/1083 = 530, while on 1920x1080 the
        // height is 1080*668/800 = 901 and the width 901*1083/665 = 1467.
        if (minSide == displayRect.width()) {
            p.width = (int) (minSide * 0.8f);
            p.height = p.width * 665 / 1083;
        } else {
            p.height = (int)(minSide * 668 / 800.f);
            p.width = p.height * 1083 / 665;
        }
        p.dimAmount = 0.4f;
        getWindow().setAttributes(p);

        mWebView.setBackgroundColor(0);
        mWebView.getBackground().setAlpha(0);

        findViewById(R.id.back).setVisibility(View.GONE);

        AppUtils.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppUtils.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Observers are notified on the notifying thread, so finish is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}

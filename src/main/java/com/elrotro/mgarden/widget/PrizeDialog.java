/*
 * Shows a prize image in a dialog sized from the screen. Tapping the image dismisses the dialog
 * and opens the prize URL. The open mode picks the target: modes 0 and 2 stay in the app, loading
 * into the current H5WebView or a CourseCenterActivity, and any other mode hands the URL to an
 * ACTION_VIEW intent. The close button only dismisses.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.mgarden.bean.PrizeBean;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.pinyin.R;

public class PrizeDialog extends Dialog {
    private PrizeBean prize;
    private final SimpleDraweeView background;

    public PrizeDialog(Context context, PrizeBean prize) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_prize);
        this.prize = prize;
        background = findViewById(R.id.bg);

        findViewById(R.id.close).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params =  getWindow().getAttributes();
        // Both sizes come from the shorter screen side, whatever the orientation. For example,
        // 1080x2340 gives a base of 1080, so the dialog is 864 wide and 648 high.
        float base = Math.min(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
        params.width = (int) (base * 0.8f);
        params.height = (int) (base * 0.6f);
        getWindow().setAttributes(params);
        // The image controller is rebuilt on every show from the prize's image URL, and animated
        // images play on their own.
        background.setController(Fresco.newDraweeControllerBuilder()
                .setUri(prize.getImgUrl())
                .setAutoPlayAnimations(true)
                .build());
        super.show();
        background.setOnClickListener(this::onImageClick);
    }

    private void onImageClick(View view) {
        dismiss();
        // Uses the base context behind the dialog's theme wrapper. A null prize or an unwrapped
        // context opens nothing.
        if (null != prize && getContext() instanceof ContextThemeWrapper) {
            Context context = ((ContextThemeWrapper)getContext()).getBaseContext();
            if (prize.getOpenMode() == 0 || 2 == prize.getOpenMode()) {
                if (context instanceof Activity) {
                    if (context instanceof H5WebView) {
                        ((H5WebView) context).loadUrl(prize.getUrl());
                    } else {
                        CourseCenterActivity.launcher((Activity) context, prize.getUrl(), CourseCenterActivity.class);
                    }
                } else {
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, so the URL travels as the "url" extra in a new task.
                    Intent intent = new Intent(context, CourseCenterActivity.class);
                    intent.putExtra("url", prize.getUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(prize.getUrl()));
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }
}

/*
 * Message dialog with one OK button that dismisses it; show() sizes the window before displaying.
 * The logged-out variant also clears OneKeyLoginDialog.loggedOut when dismissed, so one-key login
 * is offered again, and then runs the caller's runnable.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.pinyin.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private AppCompatTextView messageView;

    public TipsDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.my_dialog_tips);
        findViewById(R.id.OkButton).setOnClickListener(this);
        messageView = findViewById(R.id.mt_tips_message);
    }

    public void showMessage(String message) {
        show();
        messageView.setText(message);
    }

    @Override
    public void show() {
        //load/reConfig size first
        WindowManager.LayoutParams params =  getWindow().getAttributes();
        // Height is 85% of the screen height, and width keeps an 840:587 ratio. For example, a
        // screen 1080 high gives 918, and 918*840/587 = 1313 in integer math.
        params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.85F);
        params.width = params.height * 840 / 587;
        getWindow().setAttributes(params);
        super.show();
    }

    public void showLoggedOutTips(Runnable dismissListener) {
        show();
        messageView.setText("帐号被登出，请重新登录！");
        // Replaces any earlier dismiss listener. A null runnable only clears the flag.
        setOnDismissListener((dialogInterface) -> onLogoutDismiss(dismissListener, dialogInterface));
    }

    private static void onLogoutDismiss(Runnable runnable, DialogInterface dialogInterface) {
        OneKeyLoginDialog.loggedOut.set(false);
        if (null != runnable) {
            runnable.run();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }


}

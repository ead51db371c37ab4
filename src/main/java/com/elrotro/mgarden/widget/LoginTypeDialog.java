package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrotro.pinyin.R;

/**
 * Lets the user pick another login: by phone and code, or with the Mi account.
 */
public class LoginTypeDialog extends BaseDialog implements View.OnClickListener {

    /** Told which login the user picked: 0 Mi account, 1 phone. */
    public interface LoginCallback {
        void onLoginType(int loginType);
    }

    private final Context context;
    private final LoginCallback callback;

    public LoginTypeDialog(Context context, LoginCallback callback) {
        super(context, R.style.LoginDialog);
        this.context = context;
        this.callback = callback;
        setContentView(R.layout.dialog_login_type);
        findViewById(R.id.phoneLoginButton).setOnClickListener(this);
        findViewById(R.id.miLoginButton).setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
    }

    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
    }

    /**
     * Mode 0 may be closed; any other mode waits until a login is picked.
     */
    public void setMode(int mode) {
        // Only mode 0 can be closed with back or an outside touch, and only mode 0 shows the close
        // button.
        setCancelable(0 == mode);
        findViewById(R.id.closeButton).setVisibility(0 == mode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Dismissed on every click, close included. The callback runs only when a login was
        // actually started.
        dismiss();
        int loginType;
        if (view.getId() == R.id.phoneLoginButton) {
            new PhoneLoginDialog(context).show();
            loginType = 1;
        } else if (view.getId() == R.id.miLoginButton && context instanceof Activity) {
            LoginNavigator.openLogin((Activity) context);
            loginType = 0;
        } else {
            return;
        }
        if (callback != null) {
            callback.onLoginType(loginType);
        }
    }
}

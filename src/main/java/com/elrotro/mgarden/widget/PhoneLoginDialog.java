/*
 * Login dialog for a phone number and code. The send button posts the number to sendSmsCode and
 * only toasts the answer. The login button posts the number and code to loginByCode while a
 * loading message shows. Only a server answer with result 1 stores the number in the "settings"
 * preferences, closes the dialog and hands the login to LoginNavigator.onLoggedIn. Any other
 * answer only shows the server's description.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.network.ResponseCallback;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.pinyin.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * Login with a phone number and the code the server sends to it; the last number is filled in.
 */
public class PhoneLoginDialog extends BaseDialog implements View.OnClickListener {
    private static final String SERVER = "https://cloud.app-site.example:7776/user/anon/check/";
    private final EditText phoneInput;
    private final EditText codeInput;

    public PhoneLoginDialog(Context context) {
        super(context, R.style.LoginDialog);
        setContentView(R.layout.dialog_phone_login);
        phoneInput = findViewById(R.id.phoneInput);
        codeInput = findViewById(R.id.codeInput);
        phoneInput.setText(getContext().getSharedPreferences("settings", 0).getString("loginPhone", ""));
        findViewById(R.id.sendCodeButton).setOnClickListener(this);
        findViewById(R.id.loginButton).setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Close is handled before the number is checked. For the send and login buttons, the
        // trimmed number must be exactly 11 characters. Trim only removes spaces at the ends, so
        // "138 0000 0000" counts as 13 and is rejected.
        String phone = phoneInput.getText().toString().trim();
        if (view.getId() == R.id.closeButton) {
            dismiss();
        } else if (phone.length() != 11) {
            ToastUtils.showToast("请输入正确的手机号");
        } else if (view.getId() == R.id.sendCodeButton) {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            HttpRequests.post(SERVER + "sendSmsCode", params, new ResponseCallback<BResponceBean>(BResponceBean.class) {
                @Override
                public void onSuccess(BResponceBean bean) {
                    ToastUtils.showToast(bean.getDescription());
                }

                @Override
                public void onFailure(IOException e) {
                    ToastUtils.showToast("验证码发送失败");
                }
            });
        } else {
            // The code itself isn't checked here, so an empty code is sent to the server as it is.
            login(phone, codeInput.getText().toString().trim());
        }
    }

    private void login(String phone, String code) {
        // The loading message closes itself after ten seconds, even if the request has not
        // answered yet.
        showLoading("登录中...", 10_000);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        HttpRequests.post(SERVER + "loginByCode", params, new ResponseCallback<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean bean) {
                // Every answer hides the loading message, whether it is a success or a failure.
                hideLoading();
                ToastUtils.showToast(bean.getDescription());
                if (1 == bean.getResult()) {
                    // The number is stored only after the server accepts the login, so the next
                    // dialog fills in a number that has worked.
                    getContext().getSharedPreferences("settings", 0).edit().putString("loginPhone", phone).apply();
                    dismiss();
                    // Type 1 is recorded as the phone login type.
                    LoginNavigator.onLoggedIn(getContext(), bean, 1);
                }
            }

            @Override
            public void onFailure(IOException e) {
                hideLoading();
                ToastUtils.showToast("登录失败");
            }
        });
    }
}

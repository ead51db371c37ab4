/*
 * Nickname dialog shown by launch with a login answer. It can't be cancelled, and its save button
 * posts the trimmed nickname with that answer's uid and token to complementInfo. Only a result of
 * 1 closes it and notifies the login observers. Any other answer or a network failure leaves it
 * open, so the user must try again.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.network.ResponseCallback;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.observer.LoginStateObservable;
import com.elrotro.pinyin.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * Asks a new user for the child's nickname and sends it to the server; the login observers are told
 * once it is kept.
 */
public class ProfileCompletion extends BaseDialog {
    private final LoginResponseBean login;
    private final EditText nickNameInput;

    /**
     * The constructor is private, so this is the only way to make the dialog, and it is always
     * shown at once.
     */
    public static void launch(Context context, LoginResponseBean login) {
        new ProfileCompletion(context, login).show();
    }

    private ProfileCompletion(Context context, LoginResponseBean login) {
        super(context, R.style.LoginDialog);
        this.login = login;
        setContentView(R.layout.dialog_profile_completion);
        // The back key and outside taps can't close it, so the only way out is a save the server
        // accepts.
        setCancelable(false);
        nickNameInput = findViewById(R.id.nickNameInput);
        findViewById(R.id.saveButton).setOnClickListener(view -> save());
    }

    private void save() {
        String nickName = nickNameInput.getText().toString().trim();
        // Input that is only spaces trims to empty and is rejected without a request.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showToast("请输入宝宝的昵称");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The uid and token come from the login answer the dialog was launched with, not from
        // stored preferences.
        params.put("uid", login.getInfo().getUid());
        params.put("token", login.getInfo().getToken());
        params.put("nickName", nickName);
        HttpRequests.post("https://cloud.app-site.example:7776/user/complementInfo", params, new ResponseCallback<BResponceBean>(BResponceBean.class) {
            @Override
            public void onSuccess(BResponceBean bean) {
                ToastUtils.showToast(bean.getDescription());
                if (1 == bean.getResult()) {
                    dismiss();
                    LoginStateObservable.getInstance().notifyObservers();
                }
            }

            @Override
            public void onFailure(IOException e) {
                // The dialog stays open, so the typed nickname can be sent again.
                ToastUtils.showToast("保存失败");
            }
        });
    }
}

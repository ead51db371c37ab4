package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.network.ResponseCallback;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.observer.LoginStateObservable;
import com.elrotro.starter.android.UnityBridge;
import com.elrotro.xiaomi.LoginManager;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;

import java.io.IOException;
import java.util.HashMap;

/**
 * Login with the Mi account, and what follows every login the server accepts.
 */
public class LoginNavigator {
    static final String LOGIN_URL = "https://cloud.app-site.example:7776/user/anon/check/loginOrRegister";
    /** Event sent to the Unity part when a user has logged in. */
    static final int LOGGED_IN = 3;
    /** Held here because LoginManager keeps its listeners weakly. */
    private static OnLoginProcessListener listener;

    public static void openLogin(Activity activity) {
        LoginManager manager = LoginManager.getInstance(activity);
        // Removed on its first call, so one openLogin gives at most one answer.
        listener = (code, account) -> {
            manager.removeListener(listener);
            // LoginManager counts -3007 as logged in.
            if (-3007 == code && account != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("accessToken", account.getSessionId());
                params.put("checkType", "0");
                HttpRequests.post(LOGIN_URL, params, new ResponseCallback<LoginResponseBean>(LoginResponseBean.class) {
                    @Override
                    public void onSuccess(LoginResponseBean bean) {
                        // Every server answer is shown, but only result 1 counts as a login.
                        ToastUtils.showToast(bean.getDescription());
                        if (1 == bean.getResult()) {
                            // 0 is the Mi account login type.
                            onLoggedIn(activity, bean, 0);
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        ToastUtils.showToast("登录失败");
                    }
                });
            } else {
                ToastUtils.showToast("登录失败");
            }
        };
        // Assigned to the static field before the call, so the listener stays reachable while
        // LoginManager holds it weakly.
        manager.login(activity, listener);
    }

    /**
     * Tells the Unity part of a login event.
     */
    public static void notifyLogin(int event, String message) {
        // Unity receives cmd "login", and its data is a JSON string holding event and message.
        JSONObject data = new JSONObject();
        data.put("event", event);
        data.put("message", message);
        UnityBridge.Instance().sendCmd("login", data.toJSONString());
    }

    /**
     * Keeps the login, then asks for the profile when the server wants it, else tells the login
     * observers.
     */
    static void onLoggedIn(Context context, LoginResponseBean bean, int type) {
        // The login is kept before anyone is told of it.
        BaseDialog.saveLogin(context, bean, type);
        notifyLogin(LOGGED_IN, "");
        // Observers are told here only when no profile is needed. Otherwise ProfileCompletion
        // tells them once the nickname is kept.
        if (1 == bean.getInfo().getNeedComplementInfo()) {
            ProfileCompletion.launch(context, bean);
        } else {
            LoginStateObservable.getInstance().notifyObservers();
        }
    }
}

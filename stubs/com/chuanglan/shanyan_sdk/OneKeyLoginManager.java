package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * Stand-in for the Shanyan one-key login SDK (sign-in, not served). Its authorisation page cannot
 * open here (code 1023) unless a test's own call sets another answer; an opened page answers with
 * the login code and token the test set.
 */
public class OneKeyLoginManager {
    private static OneKeyLoginManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int openCode = 1023;
    private int loginCode = 1011;
    private String token;
    private ShanYanUIConfig uiConfig;
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;

    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    /** For tests only: how the page opens, then how the login on it ends. */
    public void setAnswer(int openCode, int loginCode, String token) {
        this.openCode = openCode;
        this.loginCode = loginCode;
        this.token = token;
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        // Keeps only the landscape config; Shanyan keeps both and picks one by orientation.
        uiConfig = landscape;
    }

    public ShanYanUIConfig getAuthThemeConfig() {
        return uiConfig;
    }

    public void openLoginAuth(boolean finish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.openListener = openListener;
        this.loginListener = loginListener;
        handler.post(() -> {
            if (this.openListener != null) {
                this.openListener.getOpenLoginAuthStatus(openCode, 1000 == openCode ? "打开授权页成功" : "环境不可用");
            }
            if (1000 == openCode && this.loginListener != null) {
                JSONObject data = new JSONObject();
                data.put("token", token);
                this.loginListener.getOneKeyLoginStatus(loginCode, data.toJSONString());
            }
        });
    }

    /**
     * Closes nothing here, unlike Shanyan, which closes its authorisation page.
     */
    public void finishAuthActivity() {
    }

    public void removeAllListener() {
        openListener = null;
        loginListener = null;
    }
}

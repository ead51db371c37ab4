package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the gateway phone-number auth SDK (sign-in, not served). The environment is
 * unavailable unless a test's own call says otherwise and sets how the login page ends: a code
 * (600000 carries the token) reaching onTokenSuccess for 600000, onTokenFailed for any other.
 */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private TokenResultListener listener;
    private boolean environmentAvailable;
    private String code = "600011";
    private String token;
    private AuthUIConfig uiConfig;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /** For tests only: whether this device can log in by its number, and how the login page ends. */
    public void setAnswer(boolean environmentAvailable, String code, String token) {
        this.environmentAvailable = environmentAvailable;
        this.code = code;
        this.token = token;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here; the real SDK needs this key before any check or login.
     */
    public void setAuthSDKInfo(String sdkInfo) {
    }

    /** Starts the environment check; checkEnvAvailable() tells its result. */
    public void checkEnvAvailable(int type) {
    }

    public boolean checkEnvAvailable() {
        return environmentAvailable;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /** Opens the login page with the app's layouts and images, then answers with the code set. */
    public void getLoginToken(Context context, int timeout) {
        for (Map.Entry<String, Object> value : uiConfig.getValues().entrySet()) {
            if (value.getKey().endsWith("Path")) {
                context.getDrawable(context.getResources().getIdentifier((String) value.getValue(), "drawable", context.getPackageName()));
            }
        }
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            config.getDelegate().onViewCreated(LayoutInflater.from(context).inflate(config.getLayoutId(), null));
        }
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setToken("600000".equals(code) ? token : null);
        String answer = JSON.toJSONString(ret);
        handler.post(() -> {
            if (listener == null) {
                return; // nothing listens once the dialog has let go of the helper
            }
            if ("600000".equals(code)) {
                listener.onTokenSuccess(answer);
            } else {
                listener.onTokenFailed(answer);
            }
        });
    }

    /**
     * Closes nothing, unlike the SDK, which closes its login page.
     */
    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }
}

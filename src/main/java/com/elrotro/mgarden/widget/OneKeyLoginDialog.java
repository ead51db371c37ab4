/*
 * Runs a phone-number one-key login inside a full-screen dialog, picking one of two auth providers
 * by a stored type string: "2" uses PhoneNumberAuthHelper, "1" uses OneKeyLoginManager, and any
 * other value falls back. When the chosen provider returns a token through its listener callbacks,
 * the token is posted to the login-or-register endpoint. The response either completes login or
 * sends the user to the ordinary login screens through fallbackLogin. Two static flags are shared
 * with other code: showing stops a second instance from showing while one is attached, and
 * loggedOut makes a non-silent dialog skip one-key login and fall back at once. Attaching the
 * window registers the observer and the auth listener, and detaching removes them and cancels any
 * pending request.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.constants.AppConstants;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.network.ResponseCallback;
import com.elrotro.mgarden.ui.AgreeProtocolActivity;
import com.elrotro.mgarden.utils.DeviceUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.observer.LoginStateObservable;
import com.elrotro.mgarden.utils.observer.LoginTypeObservable;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.pinyin.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/**
 * The dialog is its own listener for both providers, for its buttons and for login-type updates,
 * so every callback lands on the same instance state.
 */
public class OneKeyLoginDialog extends BaseDialog implements View.OnClickListener, OneKeyLoginListener, OpenLoginAuthListener, TokenResultListener, Observer {

    private Context context;
    private PhoneNumberAuthHelper authHelper;
    private View oneKeyButton;
    /**
     * In-flight login request; it is cancelled before a new one is sent and when the window
     * detaches.
     */
    private Call loginCall;

    /**
     * Appended to the site host to build the agreement link opened from the protocol text.
     */
    private static String agreementPath = "/myhtml/change_app/CourseCenter/html/userAgreement.html";
    /**
     * Shared with TipsDialog, which clears it when its logged-out notice is dismissed. While it is
     * true, a non-silent dialog goes straight to fallbackLogin on start and dismisses itself on
     * attach. The custom other-login links on both provider pages set it.
     */
    public static AtomicBoolean loggedOut = new AtomicBoolean(false);

    private int loginType;
    private String cachedPhone;
    /**
     * When true, fallbackLogin opens no other login screen and only dismisses, and loggedOut no
     * longer forces the fallback on start.
     */
    private boolean silent;
    /**
     * Provider selector: "2" for PhoneNumberAuthHelper, "1" for OneKeyLoginManager. It is reloaded
     * from prefs on each start and can be replaced through update().
     */
    private String oneKeyLoginType = "2";
    /**
     * Static, so it spans instances: it is true from attach to detach, and show() on any instance
     * is ignored meanwhile.
     */
    private static AtomicBoolean showing = new AtomicBoolean(false);

    /**
     * The one-key button is kept in a field so that onStart and the retry branches can trigger it
     * without a tap.
     */
    public OneKeyLoginDialog(Context context) {
        super(context, R.style.LoginDialog);
        this.context = context;
        setContentView(R.layout.dialog_onkeylogin);
        findViewById(R.id.otherLoginButton).setOnClickListener(this);
        (oneKeyButton = findViewById(R.id.oneKeyLoginButton)).setOnClickListener(this);
        findViewById(R.id.txt_agree_protocol).setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
    }

    /**
     * These three values are used only to build the LoginTypeDialog when the other-login button is
     * pressed.
     */
    private int mode;
    private String title;
    private LoginTypeDialog.LoginCallback callback;

    /**
     * The values are stored before show() and the title is set after it. The title is written to
     * this instance's view even when show() was skipped because another instance is showing. A
     * null or empty title leaves the layout's own text.
     */
    public void showWithCallback(int mode, LoginTypeDialog.LoginCallback callback, String title) {
        this.mode = mode;
        this.callback = callback;
        this.title = title;

        show();

        if (!TextUtils.isEmpty(this.title)) {
            ((TextView) findViewById(R.id.title)).setText(this.title);
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void show() {
        // Another attached instance blocks this one, so only one login dialog is on screen at a
        // time.
        if (!showing.get()) {
            super.show();
        }
    }

    /**
     * Hands the stored callback, title and mode to a LoginTypeDialog, so choosing another login
     * type reports back to the same caller.
     */
    private void showLoginTypeDialog() {
        LoginTypeDialog dialog = new LoginTypeDialog(context, callback);
        dialog.setTitleText(title);
        dialog.setMode(mode);
        dialog.show();
    }

    /**
     * Reads the "settings" prefs. loginType decides which fallback screen opens: 0 opens
     * LoginNavigator.openLogin, and any other value opens PhoneLoginDialog.
     */
    private void loadLoginPrefs() {
        SharedPreferences preferences = getContext().getSharedPreferences("settings", 0);
        loginType = preferences.getInt("loginType", 0);
        cachedPhone = preferences.getString("loginPhone", "");
    }

    /**
     * Falls back to "2" when no type has been stored.
     */
    private void loadOneKeyLoginType() {
        SharedPreferences preferences = getContext().getSharedPreferences("settings", 0);
        oneKeyLoginType = preferences.getString("OneKeyLoginType", "2");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A full-screen window with no dim lets the provider's page cover the screen without a
        // grey overlay.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        //初始化
        if (!silent && loggedOut.get()) {
            fallbackLogin();
        } else {
            // For type "2" only the helper is prepared, and the user must tap the one-key button.
            // Any other type starts at once through onClick: "1" opens the OneKeyLoginManager
            // page, and unknown values fall back.
            loadOneKeyLoginType();
            if("2".equalsIgnoreCase(oneKeyLoginType)){
                initAuthHelper();
            }else {
                onClick(oneKeyButton);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here lets a provider change published while the dialog is shown update
        // oneKeyLoginType. The auth helper gets this dialog back as its listener if a previous
        // detach cleared it.
        LoginTypeObservable.getInstance().addObserver(this);
        if (authHelper != null) authHelper.setAuthListener(this);
        // The flag is set on attach rather than in show(), and it is cleared on detach.
        showing.set(true);
        if (!silent && loggedOut.get()) {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this removal the observable would keep calling update() on a closed dialog.
        LoginTypeObservable.getInstance().deleteObserver(this);
        //停止登陆Call
        if (loginCall != null) loginCall.cancel();
        // Drops the provider listeners so callbacks do not reach a detached dialog; attaching again
        // hands the auth helper this dialog back.
        OneKeyLoginManager.getInstance().removeAllListener();
        if (authHelper != null) authHelper.setAuthListener(null);

        // Clearing the flag lets the next instance show.
        showing.set(false);

    }

    /**
     * Reapplies the PhoneNumberAuthHelper page setup on each login attempt. Removing the earlier
     * XML and view configs first keeps repeated attempts from stacking custom layouts. The first
     * child of the custom layout becomes an other-login link.
     */
    private void configureAuthUi() {
        authHelper.removeAuthRegisterXmlConfig();// 移除已配置的自定义授权页面
        authHelper.removeAuthRegisterViewConfig();// 移除已配置的自定义控件
        // 自定义布局加xml方式
        AuthRegisterXmlConfig authRegisterXmlConfig = new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.one_key_custom_ali_layout, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        if (view instanceof ViewGroup) {
                            ViewGroup custom = (ViewGroup) view;
                            custom.getChildAt(0).setOnClickListener(this::loginClicked);
                        }
                    }

                    // Opens the fallback, sets loggedOut so later non-silent dialogs skip this
                    // page until TipsDialog clears it, then closes the provider page.
                    private void loginClicked(View view) {
                        fallbackLogin();
                        loggedOut.set(true);
                        authHelper.quitLoginPage();
                    }
                })
                .build();
        authHelper.addAuthRegisterXmlConfig(authRegisterXmlConfig);

        // The logo is 200dp wide and its height keeps a 445:127 ratio. At density 2.0 that is 400
        // by 2*127*200/445 = 114 pixels after truncation. The privacy box starts unchecked, the
        // switch-account link is hidden, and the page is locked to sensor landscape.
        float density = getContext().getResources().getDisplayMetrics().density;
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setAppPrivacyOne(String.format("《%s用户协议》", (AppInfo.packageName.contains("com.elrotro.pinyin") ? "星河启蒙" : "晨光乐学")), AppConstants.USER_AGREEMENT_URL)// 设置协议名称及协议链接
                .setAppPrivacyColor(Color.parseColor("#5E8BA7"), Color.parseColor("#5E8BA7")) // 设置协议颜色
                .setAppPrivacyTwo(String.format("《%s隐私政策》", (!AppInfo.packageName.contains("com.elrotro.pinyin") ? "晨光乐学" : "星河启蒙")), AppConstants.USER_PRIVACY_URL)// 设置协议名称及协议链接
                .setCheckedImgPath("one_key_tick_40")
                .setPrivacyTextSize(14)// 设置隐私协议文字大小
                .setUncheckedImgPath("one_key_rounded_40")
                .setPrivacyState(false)
                .setSwitchAccHidden(true)
                .setSwitchOffsetY(220)
                .setSwitchAccTextSize(14)
                .setSwitchAccTextColor(0x991F5171)
                .setSloganHidden(false)
                .setSloganOffsetY(120)
                .setSloganTextColor(0xFF1F5171)
                .setSloganTextSize(14)
                .setPageBackgroundPath("mt_login_bg")
                .setNavHidden(true)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setStatusBarHidden(true)
                .setCheckboxHidden(false).setLogoOffsetY(0)
                .setLogoImgPath("one_key_bg_maimai")
                .setLogoWidth((int) (200 * density))
                .setLogoHeight((int) (density * 127 * 200 / 445))
                .setNumberSize(25)
                .setNumberColor(0xFF1F5171)
                .setNumFieldOffsetY(80)
                .setLogBtnOffsetY(150)
                .setPrivacyOffsetY_B(10)
                .setLogBtnWidth(200)
                .setLogBtnHeight(57)
                .setLogBtnText("#")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnTextSize(1)
                .setLogBtnBackgroundPath("one_key_btn_log")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                .create();
        authHelper.setAuthUIConfig(config);
    }


    /**
     * Synchronized and guarded by the null check, so each dialog creates its helper at most once.
     * Later attempts reuse the helper, and checkEnvAvailable(2) runs only at creation.
     */
    private synchronized void initAuthHelper() {
        if (authHelper == null) {
            authHelper = PhoneNumberAuthHelper.getInstance(getContext(), this);
            authHelper.setAuthListener(this);
            authHelper.setAuthSDKInfo(DeviceUtils.getAuthSdkInfo(getContext()));
            authHelper.checkEnvAvailable(2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_agree_protocol:
                // Casts context to Activity, so this tap needs a dialog built from an Activity.
                // The link carries platform, version and app-name query parameters.
                AgreeProtocolActivity.launcher((Activity) context, Uri.parse("https://www.app-site.example:443" + agreementPath).buildUpon().appendQueryParameter("platForm", "android").appendQueryParameter("version", "129").appendQueryParameter("appNames", "com.elrotro.pinyin").build().toString(), AgreeProtocolActivity.class);
                break;
            case R.id.oneKeyLoginButton:
                // Also reached from onStart and from the retry branches of both token handlers.
                startOneKeyLogin();
                break;
            case R.id.otherLoginButton:
                // The new dialog is shown before this one dismisses.
                showLoginTypeDialog();
                dismiss();
                break;
            case R.id.closeButton:
                dismiss();
                break;
        }
    }

    /**
     * Common exit for every failure and for both other-login links: it stops the loading dialog
     * and, unless silent, opens the normal login UI; it always dismisses. Nothing opens unless the
     * wrapped base context is an Activity. For example, a stored loginType of 0 opens
     * LoginNavigator.openLogin, while 3 opens PhoneLoginDialog.
     */
    private void fallbackLogin() {
        hideLoading();
        if (!silent) {
            loadLoginPrefs();
            if (getContext() instanceof ContextThemeWrapper &&
                    ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                if (loginType != 0) {
                    new PhoneLoginDialog(((ContextThemeWrapper) getContext()).getBaseContext()).show();
                } else {
                    LoginNavigator.openLogin((Activity) ((ContextThemeWrapper) getContext()).getBaseContext());
                }
            }
        }
        dismiss();
    }

    /**
     * Builds the OneKeyLoginManager page config around an inflated custom layout whose first child
     * routes to onCustomLoginClick. Each call inflates a new view, so the two configs passed in
     * startOneKeyLogin hold separate views. The privacy box starts unchecked.
     */
    public ShanYanUIConfig buildUiConfig() {
        Context context = getContext();


        View customView = LayoutInflater.from(context).inflate(R.layout.one_key_custom_layout, null);
        ((ViewGroup) customView).getChildAt(0).setOnClickListener(this::onCustomLoginClick);
        Drawable drawLeft = context.getDrawable(R.drawable.ic_back);

        return
                new ShanYanUIConfig.Builder()
                        .setAuthBGImgPath(context.getDrawable(R.drawable.mt_login_bg)) // 设置授权页背景图
                        .setFullScreen(true)
                        .setLogoImgPath(context.getDrawable(R.drawable.one_key_bg_maimai)) // 设置logo图片
                        .setStatusBarHidden(true)//设置状态栏是否隐藏
                        .setAuthNavHidden(true)//设置导航栏是否隐藏
                        .setLogoHidden(false) // 设置logo是否隐藏
                        .setLogoHeight(200) // 设置logo高度
                        .setLogoWidth(809) // 设置logo宽度
                        .setLogoOffsetY(10) // 设置logo的纵向偏移
                        .setNumFieldOffsetY(100) // 设置手机号码文本的纵向偏移
                        .setNumberBold(true)// 手机号码是否加粗
                        .setNumberSize(25)// 设置手机号码字体大小
                        .setNumberColor(0xFF1F5171)// 手机号码字体颜色
                        .setNavColor(Color.parseColor("#ffffff"))
                        .setNavText("")
                        .setNavTextColor(0xFF080808)
                        .setNavReturnImgPath(drawLeft)
                        .setNavReturnImgHidden(true)
                        .setDialogDimAmount(0.0f)
                        .setLogBtnText("#")
                        .setLogBtnTextColor(0xFFFFFF)
                        .setLogBtnImgPath(context.getDrawable(R.drawable.one_key_btn_log))
                        .setLogBtnOffsetY(180)// 设置登录按钮的纵向偏移
                        .setLogBtnTextSize(15)// 设置登录按钮文字大小
                        .setLogBtnWidth(200) // 设置登录按钮宽度
                        .setLogBtnHeight(57) // 设置登录按钮高度
                        //隐私协议设置
                        .setAppPrivacyOne(String.format("%s用户协议", (AppInfo.packageName.contains("com.elrotro.pinyin") ? "星河启蒙" : "晨光乐学")),
                                AppConstants.USER_AGREEMENT_URL)
                        .setAppPrivacyTwo(String.format("%s隐私政策", (AppInfo.packageName.contains("com.elrotro.pinyin") ? "星河启蒙" : "晨光乐学")),
                                AppConstants.USER_PRIVACY_URL)
                        .setAppPrivacyColor(Color.parseColor("#5E8BA7"), Color.parseColor("#5E8BA7"))

                        .setPrivacyText("同意", "和", "、", "", String.format("并授权上海%s获取本机号码", (!AppInfo.packageName.contains("com.elrotro.pinyin") ? "晨光乐学" : "星河启蒙")))

                        .setPrivacyOffsetBottomY(11) // 设置隐私条款相对于屏幕下边缘y偏移量
                        .setPrivacyTextSize(14) // 设置隐私条款字体大小
                        .setCheckBoxMargin(10, 5, 10, 5)
                        .setPrivacyState(false)
                        .setSloganHidden(false) // 设置slogan是否隐藏
                        .setSloganOffsetY(140) // 设置slogan的纵向偏移
                        .setSloganTextColor(0xFF1F5171) // 设置slogan颜色
                        .setSloganTextSize(14)
                        .setShanYanSloganTextColor(Color.parseColor("#000000"))
                        .setShanYanSloganHidden(true)
                        .setCheckedImgPath(context.getDrawable(R.drawable.one_key_tick_50))
                        .setUncheckedImgPath(context.getDrawable(R.drawable.one_key_rounded_50))

                        .setRelativeCustomView(customView, false, 0, 0, 0, 0, null)

                        .build();

    }

    /**
     * Closes the provider page first, then opens the fallback and sets loggedOut, as the
     * PhoneNumberAuthHelper link does.
     */
    private void onCustomLoginClick(View view) {
        OneKeyLoginManager.getInstance().finishAuthActivity();
        fallbackLogin();
        loggedOut.set(true);
    }


    /**
     * Type "2": the helper is created if needed, and if the environment check passes a loading
     * dialog shows for up to 5000 ms, the page is configured and a token is requested with a 5000
     * ms timeout. The result arrives in onTokenSuccess or onTokenFailed. Type "1": the
     * OneKeyLoginManager page opens, and results arrive in getOpenLoginAuthStatus and
     * getOneKeyLoginStatus. Any other value falls back.
     */
    public void startOneKeyLogin() {
        if("2".equals(oneKeyLoginType)){

            initAuthHelper();
            if (authHelper.checkEnvAvailable()) {
                showLoading("请稍候...", 5000);
                configureAuthUi();
                authHelper.getLoginToken(getContext(), 5000);
            } else {
                fallbackLogin();
            }
        }else if ("1".equals(oneKeyLoginType)){

            showLoading("请稍候...", 5000);
            OneKeyLoginManager.getInstance().setAuthThemeConfig(buildUiConfig(), buildUiConfig());
            OneKeyLoginManager.getInstance().openLoginAuth(true, this, this);
        }else {
            fallbackLogin();
            dismiss();
        }

    }


    /**
     * The provider callback hops to the UI thread through the context, which must therefore be an
     * Activity.
     */
    @Override
    public void onTokenSuccess(String s) {
        ((Activity) context).runOnUiThread(() -> handleTokenSuccess(s));
    }

    /**
     * Parses the JSON into a TokenRet and branches on its numeric code. 600000 closes the provider
     * page and logs in with the token, 700000 dismisses, and 600024 retries through the one-key
     * button. 700001 and any code from 600002 to 699999 fall back. A code that does not parse as
     * an integer ends in the catch, which falls back and shows a toast.
     */
    private void handleTokenSuccess(String s) {
        try {
            hideLoading();
            TokenRet tokenRet = JSONObject.parseObject(s, TokenRet.class);
            int statusCode = Integer.parseInt(tokenRet.getCode());
            if (600000 == statusCode) {
                //获取token成功
                authHelper.quitLoginPage();
                loginWithToken(tokenRet.getToken(), oneKeyLoginType);
            } else if (700000 == statusCode) {
                dismiss();
            } else if (600024 == statusCode) {
                //再次尝试调起授权页
                onClick(oneKeyButton);
            } else if (700001 == statusCode || (600002 <= statusCode && 700000 > statusCode)) {
                fallbackLogin();
            }

            // A toast shows for any code other than 600000, 600001, 600024, 700000 and 700001. For
            // example, 600015 both falls back and toasts, while 600001 matches no branch and
            // leaves the dialog as it is, with no toast.
            if (700001 != statusCode && 700000 != statusCode && 600000 != statusCode && 600024 != statusCode && 600001 != statusCode) {
                ToastUtils.showToast("登录失败");
            }
        } catch (Exception e) {
            fallbackLogin();
            ToastUtils.showToast("登录失败");
        }
    }

    /**
     * Hops to the UI thread through the Activity context, as onTokenSuccess does.
     */
    @Override
    public void onTokenFailed(String s) {
        ((Activity) context).runOnUiThread(() -> handleTokenFailure(s));
    }

    /**
     * Same branching as handleTokenSuccess without the 600000 login branch. The provider's own
     * loading indicator is hidden before parsing.
     */
    private void handleTokenFailure(String s) {

        authHelper.hideLoginLoading();
        try {
            hideLoading();
            TokenRet tokenRet = JSONObject.parseObject(s, TokenRet.class);
            int statusCode = Integer.parseInt(tokenRet.getCode());
            if (700000 == statusCode) {
                dismiss();
            } else if (600024 == statusCode) {
                //再次尝试调起授权页
                onClick(oneKeyButton);
            } else if (700001 == statusCode || (600002 <= statusCode && 700000 > statusCode)) {
                fallbackLogin();
            }

            if (700001 != statusCode && 700000 != statusCode && 600000 != statusCode && 600024 != statusCode && 600001 != statusCode) {
                ToastUtils.showToast("登录失败");
            }

        } catch (Exception e) {
            fallbackLogin();
            ToastUtils.showToast("登录失败");
        }

    }

    /**
     * Accepts only String payloads from LoginTypeObservable. The new type applies to the next
     * startOneKeyLogin, although onStart reloads it from prefs.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof LoginTypeObservable && o != null && o instanceof String) {
            oneKeyLoginType = (String) o;
        }
    }

    /**
     * Shared by both providers, with checkType telling the server which one issued the token.
     * Location permissions are requested first. Any earlier request is cancelled, so at most one
     * response reaches the handlers below.
     */
    private void loginWithToken(String accessToken, String checkType) {
        Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        if (loginCall != null) loginCall.cancel();
        showLoading("登录中...", 10_000);
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("checkType", checkType);
        loginCall = HttpRequests.post("https://cloud.app-site.example:7776/user/anon/check/loginOrRegister", params, new ResponseCallback<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean bean) {
                hideLoading();
                dismiss();
                ToastUtils.showToast(bean.getDescription());
                // Only result 1 counts as a login: the result is saved, LoginNavigator is
                // notified, and then either profile completion opens, when needComplementInfo is
                // 1, or the login-state observers are notified. Any other result only shows the
                // server's description after the dialog has closed.
                if (1 == bean.getResult()) {
                    saveLoginResult(bean, 2);
                    LoginNavigator.notifyLogin(3, "");
                    if (1 == bean.getInfo().getNeedComplementInfo()) {
                        ProfileCompletion.launch(getContext(), bean);
                    } else {
                        LoginStateObservable.getInstance().notifyObservers();
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                hideLoading();
                // A call cancelled as the dialog closed finds it no longer showing and opens nothing.
                if (isShowing()) {
                    ToastUtils.showToast("登录失败");
                    fallbackLogin();
                }
            }
        });
    }

    /**
     * OneKeyLoginManager result: flag 1011 only dismisses, and 1000 closes the provider page and
     * logs in with the "token" field of the JSON data. Any other flag, or data that fails to
     * parse, shows a toast and falls back.
     */
    @Override
    public void getOneKeyLoginStatus(int flag, String data) {
        hideLoading();
        if (1011 == flag) {
            dismiss();
        } else if (1000 == flag) {
            //获取token并登录
            try {
                OneKeyLoginManager.getInstance().finishAuthActivity();
                JSONObject jsonObject = JSONObject.parseObject(data);
                loginWithToken(jsonObject.getString("token"), oneKeyLoginType);
            } catch (Exception e) {
                ToastUtils.showToast("登录失败");
                fallbackLogin();
            }
        } else {
            ToastUtils.showToast("登录失败");
            fallbackLogin();
        }
    }

    /**
     * Result of opening the page: loading hides in every case, and only a code other than 1000
     * falls back. On 1000 the page stays open and the outcome comes through getOneKeyLoginStatus.
     */
    @Override
    public void getOpenLoginAuthStatus(int code, String result) {
        hideLoading();
        if (1000 != code) {
            fallbackLogin();
        }
    }


}

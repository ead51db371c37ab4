/*
 * Exercises OneKeyLoginDialog against the test app server across each sign-in route: the
 * phone-number gateway, Shanyan, the Mi account and phone login by SMS code, plus the dialog's
 * reaction to single answer codes. Each test starts a CourseCenterActivity and watches
 * LoginStateObservable through loginObserver. Outcomes are read from the login forms the server
 * received, the uid and loginType saved in preferences, and which dialog is latest. After each
 * test the observer is removed, and the dialog's static flags and the SDK singletons are reset so
 * no login state carries over.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.elrotro.mgarden.AppTestSupport;
import com.elrotro.mgarden.ui.AgreeProtocolActivity;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.elrotro.mgarden.utils.observer.LoginStateObservable;
import com.elrotro.mgarden.utils.observer.LoginTypeObservable;
import com.elrotro.pinyin.R;
import com.elrotro.xiaomi.LoginManager;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginDialogTest extends AppTestSupport {
    private static final String LOGIN = "/user/anon/check/loginOrRegister";
    private CourseCenterActivity activity;
    private final AtomicBoolean loggedIn = new AtomicBoolean();
    /**
     * Set by any notification from LoginStateObservable, whatever its argument; tests wait on it
     * to know observers were told of a login.
     */
    private final Observer loginObserver = (observable, arg) -> loggedIn.set(true);

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CourseCenterActivity.class).setup().get();
        LoginStateObservable.getInstance().addObserver(loginObserver);
    }

    @After
    public void resetLogin() throws Exception {
        LoginStateObservable.getInstance().deleteObserver(loginObserver);
        OneKeyLoginDialog.loggedOut.set(false);
        // A fresh showing flag keeps a dialog left showing by one test from blocking the next
        // test's show.
        setStatic(OneKeyLoginDialog.class, "showing", new AtomicBoolean());
        setStatic(PhoneNumberAuthHelper.class, "instance", null);
        setStatic(OneKeyLoginManager.class, "instance", null);
        setStatic(MiCommplatform.class, "instance", null);
        setStatic(LoginManager.class, "instance", null);
    }

    /**
     * Idles after show so work posted while showing, such as the Shanyan login that starts without
     * a click, has begun before the caller asserts.
     */
    private OneKeyLoginDialog show() {
        OneKeyLoginDialog dialog = new OneKeyLoginDialog(activity);
        dialog.show();
        idle();
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tests treat an empty value as not signed in yet and wait until it is filled.
     */
    private String uid() {
        return PreferenceUtils.getString(activity, "SP_UID_KEY");
    }

    /**
     * -1 means no login type has been stored.
     */
    private int loginType() {
        return activity.getSharedPreferences("settings", 0).getInt("loginType", -1);
    }

    /**
     * Takes the newest form posted to the login path; earlier logins in the same test, like the
     * one from login(...), come before it.
     */
    private Map<String, String> lastLogin() {
        return server.posted(LOGIN).get(server.posted(LOGIN).size() - 1);
    }

    @Test
    public void gatewayLoginOfANewUserSavesItAndCompletesTheProfile() throws Exception {
        // Preloads the gateway's answer so the click below yields the access token gateway-new.
        PhoneNumberAuthHelper.getInstance(activity, null).setAnswer(true, "600000", "gateway-new");
        OneKeyLoginDialog dialog = show();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);

        dialog.findViewById(R.id.oneKeyLoginButton).performClick();
        // The server sees an access token for the first time and asks for the profile to be
        // completed. The dialog closes, ProfileCompletion shows, checkType and loginType record 2,
        // and observers are not told yet.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProfileCompletion);
        assertFalse(dialog.isShowing());
        assertEquals("gateway-new", lastLogin().get("accessToken"));
        assertEquals("2", lastLogin().get("checkType"));
        assertEquals(2, loginType());
        assertFalse(loggedIn.get());

        Dialog profile = ShadowDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.nickNameInput)).setText("小明");
        // Saving posts the nickname with the stored uid, and only after that are the login
        // observers notified.
        profile.findViewById(R.id.saveButton).performClick();
        waitFor(loggedIn::get);
        assertEquals(uid(), server.posted("/user/complementInfo").get(0).get("uid"));
        assertEquals("小明", server.posted("/user/complementInfo").get(0).get("nickName"));
    }

    @Test
    public void aKnownUserIsToldToTheLoginObservers() throws Exception {
        // login(...) registers this access token first, so the server returns the same uid and
        // asks for no profile. The click then notifies the observers directly.
        String uid = login("gateway-known");
        PhoneNumberAuthHelper.getInstance(activity, null).setAnswer(true, "600000", "gateway-known");
        show().findViewById(R.id.oneKeyLoginButton).performClick();
        waitFor(loggedIn::get);
        assertEquals(uid, uid());
    }

    @Test
    public void shanyanLoginStartsAtOnce() throws Exception {
        // OneKeyLoginType "1" selects Shanyan. It signs in on show with no click, sends its token
        // with checkType 1, and puts a custom view into the Shanyan theme.
        activity.getSharedPreferences("settings", 0).edit().putString("OneKeyLoginType", "1").apply();
        OneKeyLoginManager.getInstance().setAnswer(1000, 1000, "shanyan-token");
        show();
        waitFor(() -> !uid().isEmpty());
        assertEquals("shanyan-token", lastLogin().get("accessToken"));
        assertEquals("1", lastLogin().get("checkType"));
        assertNotNull(OneKeyLoginManager.getInstance().getAuthThemeConfig().getCustomView());
    }

    @Test
    public void failureFallsBackToTheMiAccountWhenNoLoginTypeIsStored() throws Exception {
        // Only the Mi SDK has an answer and no loginType is stored. The one-key attempt falls back
        // to the Mi account, which sends its session as the access token and stores loginType 0.
        MiCommplatform.getInstance().setLoginResult(-3007, new MiAccountInfo("mi-1", "mi-session"));
        OneKeyLoginDialog dialog = show();
        dialog.findViewById(R.id.oneKeyLoginButton).performClick();
        waitFor(() -> !uid().isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals("mi-session", lastLogin().get("accessToken"));
        assertEquals(0, loginType());
    }

    @Test
    public void failureFallsBackToPhoneLoginByCode() throws Exception {
        // With loginType 1, a failed one-key login falls back to PhoneLoginDialog.
        activity.getSharedPreferences("settings", 0).edit().putInt("loginType", 1).apply();
        show().findViewById(R.id.oneKeyLoginButton).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(phone instanceof PhoneLoginDialog);

        ((EditText) phone.findViewById(R.id.phoneInput)).setText("13800000000");
        phone.findViewById(R.id.sendCodeButton).performClick();
        // The server draws a random six-digit code per send and keeps it until a login with the
        // matching code uses it.
        waitFor(() -> server.smsCode("13800000000") != null);
        String code = server.smsCode("13800000000");
        ((EditText) phone.findViewById(R.id.codeInput)).setText(code.equals("111111") ? "222222" : "111111");
        phone.findViewById(R.id.loginButton).performClick();
        // A wrong code keeps the dialog open and shows the server's description as a toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.isShowing());

        ((EditText) phone.findViewById(R.id.codeInput)).setText(code);
        phone.findViewById(R.id.loginButton).performClick();
        // The right code signs in a phone user and stores loginType 1 and the phone number.
        waitFor(() -> !uid().isEmpty());
        assertFalse(phone.isShowing());
        assertEquals(1, loginType());
        assertEquals("13800000000", activity.getSharedPreferences("settings", 0).getString("loginPhone", ""));
    }

    @Test
    public void otherLoginOpensTheLoginTypesWithTheCallersTitleAndMode() {
        AtomicInteger picked = new AtomicInteger(-1);
        OneKeyLoginDialog dialog = new OneKeyLoginDialog(activity);
        // The title and mode 1 pass to the login-types dialog, which hides its close button.
        // Picking phone login hands mode 1 back through the callback.
        dialog.showWithCallback(1, picked::set, "登录后保存进度");
        assertEquals("登录后保存进度", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.otherLoginButton).performClick();
        assertFalse(dialog.isShowing());

        Dialog types = ShadowDialog.getLatestDialog();
        assertEquals("登录后保存进度", ((TextView) types.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, types.findViewById(R.id.closeButton).getVisibility());
        types.findViewById(R.id.phoneLoginButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        assertEquals(1, picked.get());
    }

    @Test
    public void agreementCloseAndOneDialogAtATime() {
        // A second dialog cannot show while the first one shows; once the first is closed, the
        // second shows normally.
        OneKeyLoginDialog first = show();
        OneKeyLoginDialog second = show();
        assertFalse(second.isShowing());

        // The agreement link opens AgreeProtocolActivity with the Android user-agreement page as
        // its url extra.
        first.findViewById(R.id.txt_agree_protocol).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreeProtocolActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").contains("/html/userAgreement.html?platForm=android"));

        first.findViewById(R.id.closeButton).performClick();
        assertFalse(first.isShowing());
        second.show();
        assertTrue(second.isShowing());
    }

    @Test
    public void aSilentDialogOpensNoOtherScreen() {
        OneKeyLoginDialog dialog = new OneKeyLoginDialog(activity);
        // A silent dialog still closes after the click, but it shows no other dialog and starts no
        // activity.
        dialog.setSilent(true);
        dialog.show();
        dialog.findViewById(R.id.oneKeyLoginButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Wraps a code in the JSON the gateway callbacks read; e.g. ret("700000") gives
     * {"code":"700000"}.
     */
    private static String ret(String code) {
        return "{\"code\":\"" + code + "\"}";
    }

    /** What a shown dialog does with one answer: closes, falls back to phone login, shows a toast. */
    private String handle(Consumer<OneKeyLoginDialog> answer) {
        // Stores loginType 1 so that any fallback is to PhoneLoginDialog, the only fallback handle
        // reports.
        activity.getSharedPreferences("settings", 0).edit().putInt("loginType", 1).apply();
        OneKeyLoginDialog dialog = show();
        // Noting the latest dialog and resetting the toast count beforehand means only what the
        // answer causes gets reported.
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        answer.accept(dialog);
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Builds the result as open or closed, then +fallback only if a new PhoneLoginDialog
        // became latest, then +toast if any toast showed; e.g. a dialog that closed and fell back
        // with a toast gives closed+fallback+toast.
        String did = (dialog.isShowing() ? "open" : "closed") + (latest != before && latest instanceof PhoneLoginDialog ? "+fallback" : "")
                + (ShadowToast.shownToastCount() > 0 ? "+toast" : "");
        // Dismissed so the next call's show is not refused while this dialog still shows.
        dialog.dismiss();
        return did;
    }

    @Test
    public void gatewayAnswersByCode() throws Exception {
        // Each call feeds one answer to a fresh dialog. Only 800000 and 600001 leave it open, and
        // "{}" with no code ends like 600011.
        assertEquals("closed", handle(d -> d.onTokenFailed(ret("700000"))));
        assertEquals("closed+fallback", handle(d -> d.onTokenFailed(ret("700001"))));
        assertEquals("closed+fallback+toast", handle(d -> d.onTokenFailed(ret("600011"))));
        assertEquals("closed+fallback+toast", handle(d -> d.onTokenSuccess(ret("699999"))));
        assertEquals("open+toast", handle(d -> d.onTokenFailed(ret("800000"))));
        assertEquals("open", handle(d -> d.onTokenSuccess(ret("600001"))));
        assertEquals("closed+fallback+toast", handle(d -> d.onTokenSuccess("{}")));
        // 600024 asks for the token again
        assertEquals("closed+fallback", handle(d -> d.onTokenSuccess(ret("600024"))));
        // With a gateway answer preloaded, 600024 leads to a new token request, and its token
        // gateway-retry reaches the login form.
        PhoneNumberAuthHelper.getInstance(activity, null).setAnswer(true, "600000", "gateway-retry");
        show().onTokenFailed(ret("600024"));
        waitFor(() -> !uid().isEmpty());
        assertEquals("gateway-retry", lastLogin().get("accessToken"));
    }

    @Test
    public void shanyanAnswersByFlag() {
        // Shanyan answers go by flag. 1011 only closes; 1031, and 1000 with data that is not JSON,
        // fall back with a toast; 1023 from the auth page falls back quietly; 1000 there keeps the
        // dialog open.
        assertEquals("closed", handle(d -> d.getOneKeyLoginStatus(1011, "")));
        assertEquals("closed+fallback+toast", handle(d -> d.getOneKeyLoginStatus(1031, "")));
        assertEquals("closed+fallback+toast", handle(d -> d.getOneKeyLoginStatus(1000, "not json")));
        assertEquals("closed+fallback", handle(d -> d.getOpenLoginAuthStatus(1023, "")));
        assertEquals("open", handle(d -> d.getOpenLoginAuthStatus(1000, "")));
        // the type can change while the dialog shows
        assertEquals("closed+fallback", handle(d -> {
            LoginTypeObservable.getInstance().notifyObservers("1");
            d.findViewById(R.id.oneKeyLoginButton).performClick();
        }));
        assertNotNull(OneKeyLoginManager.getInstance().getAuthThemeConfig());
    }
}

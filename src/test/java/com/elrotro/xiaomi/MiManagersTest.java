/*
 * Checks LoginManager and PayManager over the MiCommplatform SDK. The login test preloads a Mi
 * login result and logs in. It checks that the listener gets the result on the main thread, that
 * LoginManager then reports a login, and that the SDK holds the app id and key set from the
 * manifest. The pay test checks that each pay result reaches every listener still registered.
 */
package com.elrotro.xiaomi;

import android.app.Activity;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiManagersTest {

    @Test
    public void loginAndPayGoThroughTheSdkInitialisedFromTheManifest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        MiCommplatform.getInstance().setLoginResult(-3007, new MiAccountInfo("mi-7", "session"));
        OnLoginProcessListener onLogin = (code, account) ->
                results.add("login " + code + " " + account.getUid() + " " + (Looper.myLooper() == Looper.getMainLooper()));
        LoginManager.getInstance(activity).login(activity, onLogin);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[login -3007 mi-7 true]", results.toString());
        assertTrue(LoginManager.isLoggedIn());
        assertEquals("2882303761500000001", MiCommplatform.getInstance().getAppInfo().getAppId());
        assertEquals("5000000000001", MiCommplatform.getInstance().getAppInfo().getAppKey());
    }

    @Test
    public void eachPaymentResultReachesEveryListenerStillRegistered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        OnPayProcessListener first = (code, message) -> results.add("first " + code);
        OnPayProcessListener second = (code, message) -> results.add("second " + code);
        MiBuyInfo order = new MiBuyInfo();
        order.setCpOrderId("order-1");
        PayManager payManager = PayManager.getInstance(activity);

        // Trace: the first pay reaches first. The second reaches first again and then second,
        // since first stays registered. After both are removed, a pay with a null listener adds
        // nothing, which leaves the three entries below, each carrying -18004.
        payManager.pay(activity, order, first);
        shadowOf(Looper.getMainLooper()).idle();
        payManager.pay(activity, order, second);
        shadowOf(Looper.getMainLooper()).idle();
        payManager.removeListener(first);
        payManager.removeListener(second);
        payManager.pay(activity, order, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[first -18004, first -18004, second -18004]", results.toString());
    }
}

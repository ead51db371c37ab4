/*
 * Tests the pay screen. open() launches PayActivity the way the app does, with a fixed goods item,
 * and checks the title and price shown. Each test picks a payment option by clicking its layout,
 * presses pay, and reads both the order posted to the test server and the status in the result
 * intent. WXAPIFactory is set per test to fake whether WeChat is installed, its version, and the
 * pay result. The @After method resets it so these settings do not carry into the next test.
 */
package com.elrotro.mgarden.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrotro.mgarden.AppTestSupport;
import com.elrotro.mgarden.bean.GoodsBean;
import com.elrotro.mgarden.placeholder.PayResultEvent;
import com.elrotro.pinyin.R;
import com.elrotro.pinyin.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends AppTestSupport {
    private static final String ORDER = "/myt_pay/payAction_createOrder.do";

    @After
    public void resetBilling() {
        // Puts back the defaults, not installed and user-cancel, that the other tests start from.
        WXAPIFactory.setWXApp(false, 0);
        WXAPIFactory.setPayResult(BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    /** Opens the pay screen the way the app does, through PayActivity.launch. */
    private static PayActivity open() {
        GoodsBean goods = new GoodsBean();
        goods.setTitle("拼音启蒙课");
        // A price of 1990 is shown as "19.9元": 1990 / 100 = 19.9.
        goods.setPrice(1990);
        goods.setKernel_id("5");
        HashMap<String, String> params = new HashMap<>();
        params.put("from", "h5");
        goods.setParams(params);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayActivity.launch(host, goods);
        // The activity is built from the Intent that launch started, so its extras arrive as they
        // would in the app.
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("拼音启蒙课", ((TextView) activity.findViewById(R.id.payDes)).getText().toString());
        assertEquals("19.9元", ((TextView) activity.findViewById(R.id.amount)).getText().toString());
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs work posted by the click before the assertions look at the
        // screen.
        shadowOf(getMainLooper()).idle();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static Map<String, String> lastOrder() {
        List<Map<String, String>> orders = server.posted(ORDER);
        return orders.get(orders.size() - 1);
    }

    private static int status(Activity activity) {
        // Returns -1 when no status extra was set.
        return shadowOf(activity).getResultIntent().getIntExtra("status", -1);
    }

    @Test
    public void alipayOrdersOnTheServerAndClosesUnpaid() throws Exception {
        String uid = login("alipay");
        PayActivity activity = open();
        click(activity, R.id.pay_aliPay_layout);
        assertTrue(checked(activity, R.id.pay_aliPay));

        click(activity, R.id.payButton);
        // The aliPay path does not complete a payment here, so the activity finishes with UNPAID.
        waitFor(activity::isFinishing);
        assertEquals(PayResultEvent.UNPAID, status(activity));
        Map<String, String> order = lastOrder();
        assertEquals(uid, order.get("uid"));
        // Channel "0" is sent for aliPay; the WeChat test expects "1".
        assertEquals("0", order.get("channel"));
        assertEquals("5", order.get("kernelId"));
        assertEquals("h5", order.get("from"));
    }

    @Test
    public void wechatAnswersThroughItsEntryScreen() throws Exception {
        login("wechat");
        // Marks WeChat as installed with a version value that the screen accepts.
        WXAPIFactory.setWXApp(true, 0x22000001);
        PayActivity activity = open();
        click(activity, R.id.pay_aliPay_layout);
        click(activity, R.id.pay_wx_layout);
        assertTrue(checked(activity, R.id.pay_wx));
        // Choosing WeChat clears the aliPay check, so only one option is checked at a time.
        assertFalse(checked(activity, R.id.pay_aliPay));

        click(activity, R.id.payButton);
        // The entry screen is started only after the order returns, so the test waits until it has
        // been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("1", lastOrder().get("channel"));
        // Building WXPayEntryActivity from the started intent delivers the faked result. With the
        // default user-cancel result, PayActivity finishes as UNPAID.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertTrue(activity.isFinishing());
        assertEquals(PayResultEvent.UNPAID, status(activity));

        // A second round with ERR_OK ends as PAID.
        WXAPIFactory.setPayResult(BaseResp.ErrCode.ERR_OK);
        PayActivity paid = open();
        click(paid, R.id.pay_wx_layout);
        click(paid, R.id.payButton);
        waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(paid).getNextStartedActivity()).setup();
        assertEquals(PayResultEvent.PAID, status(paid));
    }

    @Test
    public void wechatMissingOrTooOldFallsBackToAlipay() {
        PayActivity activity = open();
        click(activity, R.id.pay_wx_layout);
        // Without WeChat installed, tapping its option shows a toast and leaves aliPay checked.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(activity, R.id.pay_aliPay));
        assertFalse(checked(activity, R.id.pay_wx));

        // WeChat is installed, but with a version value that the screen refuses with a different
        // toast.
        WXAPIFactory.setWXApp(true, 0x21020001);
        click(activity, R.id.pay_wx_layout);
        assertEquals("当前微信版本不支持支付功能", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(activity, R.id.pay_wx));
    }

    @Test
    public void noChoiceSaysSoAndLeavingAsksFirst() {
        PayActivity activity = open();
        // No option starts checked, so pay only shows a toast and the screen stays open.
        click(activity, R.id.payButton);
        assertEquals("选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View back = null;
        // The toolbar's navigation button is taken as its ImageButton child; if there are several,
        // the last one wins.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                back = toolbar.getChildAt(i);
            }
        }
        back.performClick();
        // Cancelling the leave dialog keeps the screen open, while the OK button finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        assertFalse(activity.isFinishing());
        back.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives three web-backed screens under Robolectric the way the app opens them. launch starts a
 * plain host activity, lets CourseCenterActivity.launcher start the screen, and builds the screen
 * from the intent it started. open hands a URL to the screen's WebViewClient as a navigation, then
 * drains the main looper so posted work has run before the asserts. Pay outcomes come from
 * PayResultEvent posts that a Results subscriber collects, and MiCommplatform's shared instance is
 * reset after each test.
 */
package com.elrotro.mgarden.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.elrotro.mgarden.AppTestSupport;
import com.elrotro.mgarden.placeholder.EventBusHelper;
import com.elrotro.mgarden.placeholder.PayResultEvent;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.elrotro.mgarden.widget.VideoDialog;
import com.elrotro.pinyin.R;
import com.squareup.otto.Subscribe;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppTestSupport {
    private static final String PAGE = "https://www.app-site.example/course/center";
    private static final String LINK = "elrotro://com.elrotro/link/payment?kernelId=5&good_id=9";

    /**
     * Keeps the status of each PayResultEvent in arrival order. It only hears events while
     * registered through EventBusHelper, so a test registers it and unregisters it when done.
     */
    public static class Results {
        final List<Integer> statuses = new ArrayList<>();

        @Subscribe
        public void onPayResult(PayResultEvent event) {
            statuses.add(event.getStatus());
        }
    }

    /**
     * Nulls MiCommplatform's static instance so that a pay result set in one test, such as
     * setPayResult(0), does not reach the next test.
     */
    @After
    public void resetMiSdk() throws Exception {
        setStatic(MiCommplatform.class, "instance", null);
    }

    /** Starts the screen the way the app does, through CourseCenterActivity.launcher. */
    private static <T extends CourseCenterActivity> ActivityController<T> launch(Class<T> type) {
        // The host only receives the intent that launcher starts. Building the screen from that
        // intent gives it exactly the extras launcher put there, PAGE among them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseCenterActivity.launcher(host, PAGE, type);
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup();
    }

    /**
     * Returns true when the client handles the URL itself and false when it leaves the URL to the
     * WebView. Idling afterwards lets work the client posted, such as storing a goods id or
     * posting a pay event, finish first.
     */
    private static boolean open(CourseCenterActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        boolean consumed = client.shouldOverrideUrlLoading(webView, url);
        shadowOf(getMainLooper()).idle();
        return consumed;
    }

    @Test
    public void paymentLinkPaysByXiaomiOnXiaomiDevicesOnly() {
        CourseCenterActivity activity = launch(CourseCenterActivity.class).get();
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        Results results = new Results();
        EventBusHelper.register(results);

        // The payment link is left to the WebView on the default manufacturer, and also on Xiaomi
        // when isDisableXiaomiPay=true. Neither case stores a goods id or posts a result.
        assertFalse(open(activity, LINK));
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(open(activity, LINK + "&isDisableXiaomiPay=true"));
        assertEquals("", PreferenceUtils.getString(activity, "SP_CURRENT_PAY_GOODS_ID"));
        assertTrue(results.statuses.isEmpty());

        assertTrue(open(activity, "intent://com.elrotro.pay?kernelId=5&good_id=9"));
        assertEquals("9", PreferenceUtils.getString(activity, "SP_CURRENT_PAY_GOODS_ID"));
        assertEquals(List.of(PayResultEvent.UNPAID), results.statuses);
        EventBusHelper.unregister(results);
    }

    @Test
    public void detailsWindowIsDimmedAndClosesOncePaid() {
        ShadowBuild.setManufacturer("Xiaomi");
        // Set before launch so that every open below runs with a Xiaomi manufacturer.
        MCDetailsActivity activity = launch(MCDetailsActivity.class).get();
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(256, window.width);
        assertEquals(157, window.height);
        assertEquals(0.4f, window.dimAmount, 0.001f);
        assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());

        // The same link is consumed twice. With no pay result set the screen stays open; once
        // MiCommplatform holds result 0, the next open finishes it.
        assertTrue(open(activity, LINK));
        assertFalse(activity.isFinishing());
        MiCommplatform.getInstance().setPayResult(0);
        assertTrue(open(activity, LINK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageCenterPlaysTheNamedVideoWhileInFront() throws Exception {
        ActivityController<MessageCenterActivity> controller = launch(MessageCenterActivity.class);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.elrotro.pinyin.resume", broadcasts.get(broadcasts.size() - 1).getAction());

        // videoType 1 makes the screen show a VideoDialog that starts time_out.mp4 through the
        // app's content provider. Opening that URI proves the provider serves a 1979-byte file.
        context().sendBroadcast(new Intent("com.elrotro.pinyin.video").putExtra("videoType", 1));
        shadowOf(getMainLooper()).idle();
        VideoDialog dialog = (VideoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowVideoView video = shadowOf((VideoView) dialog.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("content://com.elrotro.pinyin.provider/assets/videos/time_out.mp4", video.getVideoURIString());
        try (AssetFileDescriptor file = context().getContentResolver().openAssetFileDescriptor(Uri.parse(video.getVideoURIString()), "r")) {
            assertEquals(1979, file.getLength());
        }

        // Once paused, the screen broadcasts the pause action and ignores a video broadcast, so
        // the latest dialog stays the earlier one.
        controller.pause();
        assertEquals("com.elrotro.pinyin.pause", broadcasts.get(broadcasts.size() - 1).getAction());
        context().sendBroadcast(new Intent("com.elrotro.pinyin.video"));
        shadowOf(getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}

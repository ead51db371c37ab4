/*
 * Checks the logged-out tips. TipsDialog shows a fixed message in a window sized from the screen
 * height, and confirming it clears OneKeyLoginDialog.loggedOut before the follow-up runs.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.pinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    @Test
    public void loggedOutTipsClearTheFlagBeforeTheFollowUp() {
        Activity activity = Robolectric.buildActivity(CourseCenterActivity.class).setup().get();
        OneKeyLoginDialog.loggedOut.set(true);
        // Starts true and takes the flag's value when the follow-up runs, so false afterwards
        // proves the flag was cleared first.
        AtomicBoolean flagSeen = new AtomicBoolean(true);
        TipsDialog dialog = new TipsDialog(activity);
        dialog.showLoggedOutTips(() -> flagSeen.set(OneKeyLoginDialog.loggedOut.get()));

        assertEquals("帐号被登出，请重新登录！", ((TextView) dialog.findViewById(R.id.mt_tips_message)).getText().toString());
        // Height is 85% of the screen height, truncated, and width keeps an 840:587 ratio; e.g. an
        // 800 px screen gives height 680 and width 680*840/587 = 973.
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85F);
        assertEquals(height, dialog.getWindow().getAttributes().height);
        assertEquals(height * 840 / 587, dialog.getWindow().getAttributes().width);

        dialog.findViewById(R.id.OkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(flagSeen.get());
        assertFalse(OneKeyLoginDialog.loggedOut.get());
    }
}

/*
 * Checks PrizeDialog, which shows a prize image fetched over HTTP and acts on a tap according to
 * the bean's open mode. prize builds the PrizeBean with its image on the test server, a target URL
 * and a mode, then shows the dialog. The first test serves a real PNG and waits for Fresco to load
 * it; the second taps the image from a web screen and from a plain activity.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.elrotro.mgarden.AppTestSupport;
import com.elrotro.mgarden.bean.PrizeBean;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.pinyin.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// Fresco decodes into bitmaps it reuses, which only native graphics do
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrizeDialogTest extends AppTestSupport {

    /**
     * The image always points at /prize.png on the test server; only the first test puts a file
     * there.
     */
    private static PrizeDialog prize(Activity activity, String url, int openMode) {
        PrizeBean bean = new PrizeBean();
        bean.setImgUrl(server.url() + "/prize.png");
        bean.setUrl(url);
        bean.setOpenMode(openMode);
        PrizeDialog dialog = new PrizeDialog(activity, bean);
        dialog.show();
        return dialog;
    }

    @Test
    public void showsThePrizeImageAndCloses() throws Exception {
        // Serves one of the app's drawables as /prize.png so that Fresco has a real image to
        // decode and cache.
        Files.copy(new File("src/main/res/drawable/one_key_btn_log.png").toPath(), new File(serverFiles, "prize.png").toPath());
        Activity activity = Robolectric.buildActivity(CourseCenterActivity.class).setup().get();
        PrizeDialog dialog = prize(activity, "https://www.app-site.example/prize.html", 0);
        SimpleDraweeView background = dialog.findViewById(R.id.bg);
        // Robolectric never makes a window visible, as Android does once it is shown
        background.onVisibilityAggregated(true);
        // Waits until the image is set on the view; the decoded bitmap should then be in Fresco's
        // memory cache under the served URL.
        waitFor(() -> background.getHierarchy().hasImage());
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(server.url() + "/prize.png")));

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTapOpensThePrizeInTheAppOrOutside() {
        CourseCenterActivity web = Robolectric.buildActivity(CourseCenterActivity.class).setup().get();
        // Mode 0 on a screen with a WebView loads the prize URL into that WebView and starts no
        // activity.
        prize(web, "https://www.app-site.example/a.html", 0).findViewById(R.id.bg).performClick();
        assertEquals("https://www.app-site.example/a.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        Activity plain = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // From an activity without that WebView, mode 2 opens the URL in a new
        // CourseCenterActivity and mode 1 hands it to ACTION_VIEW.
        prize(plain, "https://www.app-site.example/b.html", 2).findViewById(R.id.bg).performClick();
        Intent intent = shadowOf(plain).getNextStartedActivity();
        assertEquals(CourseCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.app-site.example/b.html", intent.getStringExtra("url"));

        prize(plain, "https://www.app-site.example/c.html", 1).findViewById(R.id.bg).performClick();
        intent = shadowOf(plain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.app-site.example/c.html", intent.getDataString());
    }
}

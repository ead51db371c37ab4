/*
 * Checks the home screen's update flow for the common library. A due common zip is unpacked into
 * classes/common, the cache/common folder is removed, and zip_update is reset in the saved state.
 * A 404 shows a retry toast, and tapping it downloads again once the file is served.
 */
package com.elrotro.mgarden.game;

import com.elrotro.mgarden.GdxTestSupport;
import com.elrotro.mgarden.utils.core.AppState;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UpdateDialogTest extends GdxTestSupport {

    @Test
    public void homeInstallsDueCommonZipAndSavesState() throws Exception {
        serveZip("common_v2.zip", "lib_common_v2.dex", "res/a.txt");
        AppState.getInstance().setCommon(info("LIB", "common_v2.zip", null));
        start();
        // Waits for the dialog to appear and then to leave, so the install has both started and
        // finished before the checks run.
        await(() -> home().getRoot().hasChildren());
        await(() -> !home().getRoot().hasChildren());

        assertEquals("lib_common_v2.dex", read("classes/common/common.dex"));
        assertEquals("res/a.txt", read("classes/common/res/a.txt"));
        assertEquals(0, savedState().getJSONObject("common").getIntValue("zip_update"));
        // Unpacking passes through cache/common, which must be gone afterwards.
        assertFalse(new File(dataDir, "cache/common").exists());
    }

    @Test
    public void failedDownloadToastsAndRetriesOnTap() throws Exception {
        AppState.getInstance().setCommon(info("LIB", "common_v3.zip", null));
        start();
        // common_v3.zip is not served yet, so the first attempt fails with a 404 and both the
        // retry label and the status label show.
        await(() -> label(home().getRoot(), "下载失败,请重试！") != null && label(home().getRoot(), "下载失败(404)") != null);

        // The file is served only now, so the retry started by the tap is the attempt that
        // succeeds.
        serveZip("common_v3.zip", "lib_common_v3.dex");
        onGdx(() -> {
            click(label(home().getRoot(), "下载失败,请重试！"));
            return null;
        });
        await(() -> new File(dataDir, "classes/common/common.dex").isFile() && !home().getRoot().hasChildren());
        assertEquals(0, savedState().getJSONObject("common").getIntValue("zip_update"));
    }
}

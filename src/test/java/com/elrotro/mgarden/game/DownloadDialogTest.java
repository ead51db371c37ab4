/*
 * Drives the game's download dialogs end to end against files served by the test server. Each test
 * serves zip or dex files, seeds AppState with what is due, starts the game, and waits on the
 * shared log or on the stage. It then checks the files unpacked under the data directory and the
 * update counters in the saved state. The `due` helper puts one class entry for a stage into
 * AppState's class map, and `find` returns the first direct child of a given type.
 */
package com.elrotro.mgarden.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.GdxTestSupport;
import com.elrotro.mgarden.by.at.ConfirmDialog;
import com.elrotro.mgarden.by.download.DownloadDialog;
import com.elrotro.mgarden.utils.core.AppState;
import com.elrotro.mgarden.utils.netutils.ClassResult;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class DownloadDialogTest extends GdxTestSupport {

    /**
     * Replaces the stage's whole map with a one-entry map, so a second call for the same stage
     * keeps only the last class.
     */
    private static void due(String stage, String classKey, ClassResult.ClassInfo info) {
        AppState.getInstance().getClasses().put(stage, Collections.singletonMap(classKey, info));
    }

    @Test
    public void gameStageInstallsUnityCommonThenTheClass() throws Exception {
        serveZip("unity_common.zip", "common.dll");
        serveZip("m001_v2.zip", "m001.dll", "assets/a.bundle");
        AppState.getInstance().setUnity(info("U3D", "unity_common.zip", null));
        due("MA", "m001", info("U3D", "m001_v2.zip", null));
        // The test waits only for the class's ready line, then expects both the Unity common
        // folder and the class folder to hold their files.
        start();
        await(() -> log.contains("MA m001 ready"));

        assertEquals("common.dll", read("classes/unity/common/common.dll"));
        assertEquals("assets/a.bundle", read("classes/unity/m001/assets/a.bundle"));
        // A zip_update of 0 in the saved state is how these tests see an install recorded as done.
        assertEquals(0, savedState().getJSONObject("unity").getIntValue("zip_update"));
        assertEquals(0, savedState().getJSONObject("classes").getJSONObject("MA").getJSONObject("m001").getIntValue("zip_update"));
    }

    @Test
    public void aLibCommonIsRenamedAndMarkedInstalled() throws Exception {
        serveZip("common_v5.zip", "classes.dex");
        AppState.getInstance().setCommon(info("LIB", null, null));
        start();
        // Common starts with nothing to download. The URL and update flag are then set on the live
        // CommonInfo on the Gdx thread, just before the dialog is added to the home stage.
        onGdx(() -> {
            ClassResult.CommonInfo common = AppState.getInstance().getCommon();
            common.setZip_url(CDN + "common_v5.zip");
            common.setZip_update(1);
            home().addActor(new DownloadDialog(common, null, AppState.StageType.LO, "m004",
                    (stageType, classKey, success) -> log.add("common ready")));
            return null;
        });
        await(() -> log.contains("common ready"));

        // The archive's classes.dex is expected to end up as common.dex.
        assertEquals("classes.dex", read("classes/common/common.dex"));
        assertEquals(0, savedState().getJSONObject("common").getIntValue("zip_update"));
    }

    @Test
    public void dexOnlyUpdateGoesIntoTheClassKeysFolder() throws Exception {
        // The file is written raw rather than zipped, because this update is a bare dex file.
        Files.write(new File(serverFiles, "m002_v3.dex").toPath(), "dex v3".getBytes());
        due("LO", "m002", info("LIB", null, "m002_v3.dex"));
        start();
        await(() -> log.contains("LO m002 ready"));

        // The file lands under classes/<classKey>/ and is named after the class key, not after the
        // served file name.
        assertEquals("dex v3", read("classes/m002/m002.dex"));
        assertEquals(0, savedState().getJSONObject("classes").getJSONObject("LO").getJSONObject("m002").getIntValue("dex_update"));
    }

    @Test
    public void offWifiAsksFirstAndAFailureShowsAPanelThatCloses() throws Exception {
        // The metered property is what makes the app ask for confirmation before downloading.
        System.setProperty("mgarden.metered", "true");
        // This zip is never served, so the download ends in a 404.
        due("EN", "m003", info("LIB", "m003_missing.zip", null));
        start();
        await(() -> gameStage() != null && gameStage().getRoot().findActor("DownloadDialog") != null
                && find(gameStage().getRoot(), ConfirmDialog.class) != null);
        onGdx(() -> {
            // Child index 2 of the ConfirmDialog is taken as the confirm control; reordering the
            // dialog's children would break this step.
            click(find(gameStage().getRoot(), ConfirmDialog.class).getChild(2));
            return null;
        });
        await(() -> label(gameStage().getRoot(), "下载失败(404)") != null);
        onGdx(() -> {
            Group panel = label(gameStage().getRoot(), "下载失败(404)").getParent();
            // The failure panel's last child is clicked to close it.
            click(panel.getChildren().peek());
            return null;
        });
        // Passes only once the dialog is removed and the stage no longer reports itself as
        // covered.
        await(() -> gameStage().getRoot().findActor("DownloadDialog") == null && !gameStage().isCovered());
    }

    /**
     * Looks only at direct children, not nested groups, and returns null when none match.
     */
    private static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
        }
        return null;
    }
}

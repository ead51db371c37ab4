/*
 * Runs the garden game as a desktop LWJGL3 application whose loop drives create, resize and render
 * on this adapter. create builds the home stage and, when the common package has a zip or dex
 * update flag of 1, opens an UpdateDialog on it. render waits for the first frame on which the
 * home root holds no actors, then searches once for a due class and opens a GameStage carrying a
 * DownloadDialog for it. From then on, that game stage takes input and drawing in place of home.
 */
package com.elrotro.mgarden;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.elrotro.mgarden.by.download.DownloadDialog;
import com.elrotro.mgarden.by.download.HomeScreen;
import com.elrotro.mgarden.ui.update.GameStage;
import com.elrotro.mgarden.ui.update.UpdateDialog;
import com.elrotro.mgarden.utils.core.AppState;
import com.elrotro.mgarden.utils.netutils.ClassResult;

import java.util.Map;

/**
 * The game part's start: the home screen updates the common package when AppState says it is due;
 * then a class whose package is due opens on its GameStage, which downloads it.
 */
public class MGardenGame extends ApplicationAdapter {
    HomeScreen home;
    GameStage game;
    /**
     * Set on the first frame the home root is empty, so the due-class search runs at most once
     * even if home gets actors again later.
     */
    private boolean classesChecked;

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("mgarden");
        config.setWindowedMode(1280, 720);
        config.disableAudio(true);
        new Lwjgl3Application(new MGardenGame(), config);
    }

    @Override
    public void create() {
        home = new HomeScreen();
        ClassResult.CommonInfo common = AppState.getInstance().getCommon();
        // The dialog is built on home and the returned object is not kept here.
        if (isDue(common)) {
            new UpdateDialog(home, common);
        }
    }

    @Override
    public void resize(int width, int height) {
        home.getViewport().update(width, height, true);
        // game stays null until render's one-time check, and for good if no class is due.
        if (game != null) {
            game.getViewport().update(width, height, true);
        }
    }

    @Override
    public void render() {
        if (!classesChecked && !home.getRoot().hasChildren()) {
            classesChecked = true;
            game = openDueClass();
            // The new stage's viewport only matches the window after an update, and resize updates
            // both stages.
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        // Once a GameStage exists, home is no longer acted on or drawn.
        Stage stage = game != null ? game : home;
        // Set on every frame, so input moves to the game stage on the same frame it appears.
        Gdx.input.setInputProcessor(stage);
        ScreenUtils.clear(0.55f, 0.8f, 0.95f, 1);
        stage.act();
        stage.draw();
    }

    /**
     * Walks stage key to class key to class info and returns on the first due class, so which one
     * opens follows the maps' iteration order; each stage key must be a StageType constant name,
     * or valueOf throws IllegalArgumentException.
     */
    private GameStage openDueClass() {
        AppState state = AppState.getInstance();
        for (Map.Entry<String, Map<String, ClassResult.ClassInfo>> stageClasses : state.getClasses().entrySet()) {
            for (Map.Entry<String, ClassResult.ClassInfo> entry : stageClasses.getValue().entrySet()) {
                if (isDue(entry.getValue())) {
                    GameStage stage = new GameStage(AppState.StageType.valueOf(stageClasses.getKey()));
                    // Kind 2 pairs the class with the unity package; any other kind uses the
                    // common package.
                    ClassResult.CommonInfo common = AppState.getClassKind(entry.getValue()) == 2 ? state.getUnity() : state.getCommon();
                    // The package is passed only if it is itself due, and null otherwise.
                    stage.addActor(new DownloadDialog(isDue(common) ? common : null, entry.getValue(), stage.stageType,
                            entry.getKey(), new DownloadDialog.ClassLoadListener() {
                        @Override
                        public void onReady(AppState.StageType stageType, String classKey, boolean success) {
                            Gdx.app.log("MGardenGame", stageType + " " + classKey + " ready");
                        }
                    }));
                    return stage;
                }
            }
        }
        return null;
    }

    /**
     * Null-safe; a flag must equal exactly 1, so zip 0 and dex 1 is due, while zip 2 and dex 0 is
     * not.
     */
    private static boolean isDue(ClassResult.CommonInfo info) {
        return info != null && (info.getZip_update() == 1 || info.getDex_update() == 1);
    }
}

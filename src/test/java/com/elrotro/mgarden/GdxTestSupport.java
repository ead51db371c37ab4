/*
 * Base for tests of the libGDX game part. Before each test, the shared data folder is emptied and
 * its path set in the mgarden.home property. start saves the AppState the test built, installs a
 * GL proxy that draws nothing, and launches MGardenGame on a headless application whose log is
 * captured. After each test, the loop thread is told to exit and is joined, and the properties are
 * cleared. Tests read or wait on game state through onGdx and await, which run on the loop thread,
 * and they set up server content with info and serveZip.
 */
package com.elrotro.mgarden;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrotro.mgarden.by.download.HomeScreen;
import com.elrotro.mgarden.ui.update.GameStage;
import com.elrotro.mgarden.utils.core.AppState;
import com.elrotro.mgarden.utils.core.ZipUtils;
import com.elrotro.mgarden.utils.netutils.ClassResult;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.fail;

/** Runs the game part on libGDX's headless backend with a GL that draws nothing, its data folder new for each test. */
public abstract class GdxTestSupport extends AppTestSupport {
    /**
     * Base URL that info puts in front of zip and dex names.
     */
    protected static final String CDN = "https://cdn.app-site.example/";
    /** One data folder for the run: DownloadDialog keeps its classes path in a static. */
    protected static File dataDir;
    /**
     * Null until start runs.
     */
    protected MGardenGame game;
    /**
     * Every message the headless logger receives, in order. It is printed when await times out.
     */
    protected final List<String> log = new CopyOnWriteArrayList<>();
    private HeadlessApplication app;

    @Before
    public void newHome() throws Exception {
        // The folder is created on first use only, and all later tests reuse it.
        if (dataDir == null) {
            dataDir = Files.createTempDirectory("mgarden").toFile();
        }
        // The folder is emptied instead of replaced, so its path stays the same across tests.
        ZipUtils.delete(dataDir);
        System.setProperty("mgarden.home", dataDir.getPath());
    }

    /** The game part runs without Robolectric: no job manager, and none of the app's singletons but AppState. */
    @Override
    public void recordJobRuns() {
    }

    @Override
    public void resetSingletons() throws Exception {
        // Only AppState is reset here. start also nulls it after saving, so the game must get a
        // new instance.
        setStatic(AppState.class, "instance", null);
    }

    @After
    public void stopGame() throws Exception {
        if (app != null) {
            // The headless loop thread is a private field, read by reflection so it can be joined
            // after exit.
            Thread loop = (Thread) getField(app, "mainLoopThread");
            app.exit();
            // The join waits at most five seconds for the loop to end before the next test starts.
            loop.join(5000);
        }
        System.clearProperty("mgarden.home");
        // mgarden.metered is cleared even though this class never sets it, so tests that do set it
        // can't leak it.
        System.clearProperty("mgarden.metered");
    }

    /** Saves the state the test set up and starts the game, which reads it back. */
    protected void start() throws Exception {
        // The order matters: save writes the test's state first, and then dropping the singleton
        // makes the game build a new one.
        AppState.getInstance().save();
        setStatic(AppState.class, "instance", null);
        // Gdx.gl and Gdx.gl20 both point to one dynamic proxy that answers every GL call without
        // drawing anything.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            for (Object arg : args == null ? new Object[0] : args) {
                // Writes 1 at index 0 of any IntBuffer argument, so status and count queries read
                // back as success or one.
                if (arg instanceof IntBuffer) {
                    ((IntBuffer) arg).put(0, 1); // compiled, linked, one of each
                }
            }
            Class<?> type = method.getReturnType();
            // int calls return 1, taken as a valid handle or count, except glGetError, which
            // returns 0 for no error. boolean calls return false, String calls return an empty
            // string, and all others return null.
            return type == int.class ? (method.getName().equals("glGetError") ? 0 : 1)
                    : type == boolean.class ? false : type == String.class ? "" : null;
        });
        // The game must exist first, because HeadlessApplication takes it in its constructor and
        // starts the loop thread there.
        game = new MGardenGame();
        app = new HeadlessApplication(game);
        app.setApplicationLogger(new HeadlessApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                log.add(message);
                super.log(tag, message);
            }
        });
    }

    /**
     * Null until the game sets its home screen.
     */
    protected HomeScreen home() {
        return game.home;
    }

    /**
     * Null until the game sets its game stage.
     */
    protected GameStage gameStage() {
        return game.game;
    }

    private static Object getField(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Runs the query on the game's loop thread and waits up to ten seconds. A timeout throws
     * TimeoutException, and an exception from the query comes back wrapped in ExecutionException.
     */
    protected <T> T onGdx(Callable<T> query) throws Exception {
        FutureTask<T> task = new FutureTask<>(query);
        app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    protected void await(Callable<Boolean> condition) throws Exception {
        // The whole wait may take up to twenty seconds, and each check may itself block for up to
        // ten.
        long end = System.currentTimeMillis() + 20_000;
        // Every check runs on the loop thread, so the condition reads game state between frames
        // instead of while a frame is running.
        while (!onGdx(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time; log: " + log);
            }
            Thread.sleep(50);
        }
    }

    /**
     * A null name means nothing to download: the URL is null and the update flag is 0. info("e",
     * "a.zip", null) gives zip URL CDN + "a.zip", zip_update 1, a null dex URL and dex_update 0.
     */
    protected static ClassResult.ClassInfo info(String engine, String zip, String dex) {
        ClassResult.ClassInfo info = new ClassResult.ClassInfo();
        info.setClassGameEngineType(engine);
        info.setZip_url(zip == null ? null : CDN + zip);
        info.setZip_update(zip == null ? 0 : 1);
        info.setDex_url(dex == null ? null : CDN + dex);
        info.setDex_update(dex == null ? 0 : 1);
        return info;
    }

    /** A zip on the server whose entries hold their own names. */
    protected static void serveZip(String name, String... entries) throws Exception {
        // The zip is written in the folder the current test's server was started with.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(serverFiles, name)))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry holds its own name in UTF-8, so an extracted file can be checked by
                // comparing its content with its path.
                out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    /**
     * The path is relative to the data folder.
     */
    protected String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(dataDir, path).toPath()), StandardCharsets.UTF_8);
    }

    protected JSONObject savedState() throws Exception {
        return JSON.parseObject(read("appstate.json"));
    }

    /**
     * Depth-first search for the first Label whose whole text equals the given text, nested groups
     * included. Returns null when none matches.
     */
    protected static Label label(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                return (Label) actor;
            }
            // A group is searched only after it has been checked itself.
            Label inside = actor instanceof Group ? label((Group) actor, text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** Touches the actor's centre and lifts, as a tap does. */
    protected static void click(Actor actor) {
        // The actor's centre, converted to stage coordinates.
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // touchDown followed by touchUp at the same point, which a ClickListener on the actor
        // counts as a click.
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(at.x);
            event.setStageY(at.y);
            // fire delivers the event straight to this actor and its ancestors with no hit test,
            // so an actor covered by another one still receives the tap.
            actor.fire(event);
        }
    }
}

/*
 * Base for Robolectric tests that talk to a local app server. Before each test, a new server
 * starts on port 0 in a new temp folder, the HttpRequests server property is set to its URL, and a
 * callback records the job manager's runs. After each test, the server stops, the property is
 * cleared, and the job manager and LogContentProvider.dbHelper statics are set to null by
 * reflection, so the next test builds new ones. login and waitFor let subclasses sign users in and
 * wait for asynchronous work.
 */
package com.elrotro.mgarden;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.provider.LogContentProvider;
import com.elrotro.mgarden.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's server replacement, signs users in through it and resets the app's singletons. */
public abstract class AppTestSupport {
    protected static AppServer server;
    protected static File serverFiles;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own empty folder, so files from one test's server don't reach the
        // next.
        serverFiles = Files.createTempDirectory("appserver").toFile();
        server = new AppServer(0, serverFiles);
        System.setProperty(HttpRequests.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is cleared, so nothing after the test reaches the stopped server's URL.
        System.clearProperty(HttpRequests.SERVER_PROPERTY);
    }

    /** "JobClass:resultCode" for each job run, in order. */
    protected final List<String> runs = new CopyOnWriteArrayList<>();

    @Before
    public void recordJobRuns() {
        // The callback is registered on the manager this test gets. resetSingletons later drops
        // that manager, so the next test registers on a new one.
        MTJobManager.getInstance(context()).addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onAfterJobRun(Job job, int resultCode) {
                // An UpdateSyncJob that finished with result code 1 is recorded as
                // "UpdateSyncJob:1".
                runs.add(job.getClass().getSimpleName() + ":" + resultCode);
            }
        });
    }

    /** Waits until a job of that class has run with that result (JobManagerCallback.RESULT_*). */
    protected void waitForRun(Class<? extends Job> type, int resultCode) throws InterruptedException {
        // Only simple names are compared, so two job classes with the same simple name in
        // different packages look the same here.
        waitFor(() -> runs.contains(type.getSimpleName() + ":" + resultCode));
    }

    @After
    public void resetSingletons() throws Exception {
        // setStatic returns the old value, so the manager this test used can still be stopped
        // after the field is nulled.
        MTJobManager manager = (MTJobManager) setStatic(MTJobManager.class, "ourInstance", null);
        if (manager != null) {
            // The manager is null when no test code asked for one.
            manager.stop();
        }
        // The static is nulled, so the next use has to set it afresh.
        setStatic(LogContentProvider.class, "dbHelper", null);
    }

    protected static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The old value is read before the new one is written. The null owner works only because
        // the field is static.
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a new user in on the server and stores the uid and token as the app does. */
    protected static String login(String accessToken) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("accessToken", accessToken);
        // Posts the form straight to the login endpoint, with no Mi login. The answer's info
        // object holds the new uid and token.
        JSONObject info = JSONObject.parseObject(HttpRequests.postForm("https://cloud.app-site.example:7776/user/anon/check/loginOrRegister", form)
                .body().string()).getJSONObject("info");
        // These are the keys BaseDialog.saveLogin writes, but nothing else is done: no login type,
        // no sync job and no observers.
        PreferenceUtils.putString(context(), "SP_UID_KEY", info.getString("uid"));
        PreferenceUtils.putString(context(), "SP_TOKEN_KEY", info.getString("token"));
        return info.getString("uid");
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only between polls, so one slow check can run past the ten
        // seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Idling runs everything queued on Robolectric's main looper, so callbacks posted to
            // it can run between checks.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets other threads make progress between polls.
            Thread.sleep(20);
        }
    }
}

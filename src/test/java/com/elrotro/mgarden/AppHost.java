/*
 * Robolectric test that starts the app's host environment. When the class loads, a static block
 * starts the local app server and sets the HttpRequests server property to its URL. The test then
 * prints the Application's class and the providers and activities found for the package, creates
 * the job manager and stops the server.
 */
package com.elrotro.mgarden;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.network.HttpRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import appserver.AppServer;

/**
 * The README's start: the app's server replacement runs on this machine, and Robolectric, the app's
 * host here, launches the Application and providers that the manifest names. Run it with
 * `mvn -B -q test -Dtest=AppHost`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    static AppServer server;

    static {
        try {
            // The folder comes from the mgarden.files property, else target/appserver-files.
            // mkdirs creates it if it is missing.
            File files = new File(System.getProperty("mgarden.files", "target/appserver-files"));
            files.mkdirs();
            // The port comes from the mgarden.port property, else 8090, so -Dmgarden.port=9000
            // moves it.
            server = new AppServer(Integer.getInteger("mgarden.port", 8090), files);
            System.setProperty(HttpRequests.SERVER_PROPERTY, server.url());
        } catch (Exception e) {
            // A failed start fails class initialization, so the test never runs without a server.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both flags are combined in one call, so the info carries both the providers and the
        // activities.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_ACTIVITIES);
        System.out.println("app server: " + server.url());
        System.out.println("started: " + app.getClass().getName() + " (" + info.packageName + ")");
        for (ProviderInfo provider : info.providers) {
            System.out.println("provider: " + provider.name + " at content://" + provider.authority);
        }
        for (ActivityInfo activity : info.activities) {
            System.out.println("activity: " + activity.name);
        }
        // getInstance is called here, so the job manager is created if it does not exist yet.
        System.out.println("job manager: " + MTJobManager.getInstance(app).getClass().getName() + " observing content://com.elrotro.pinyin.provider");
        // The server stops only when the test reaches its end. An exception above leaves it
        // running.
        server.stop();
    }
}

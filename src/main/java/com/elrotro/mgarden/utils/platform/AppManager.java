package com.elrotro.mgarden.utils.platform;

import android.app.Activity;

import com.badlogic.gdx.Application;

import java.io.File;

/**
 * Where the app keeps its files, whether the network is Wi-Fi, and runtime permissions. The data
 * folder is the "mgarden.home" setting, else .mgarden in the user's home; "mgarden.metered=true"
 * tells it the network is not Wi-Fi.
 */
public class AppManager {

    public String getAbsPath() {
        // Ends with a separator so callers append file names: "/data/x" gives "/data/x/".
        return System.getProperty("mgarden.home", System.getProperty("user.home") + File.separator + ".mgarden") + File.separator;
    }

    public String getCachePath() {
        return getAbsPath() + "cache" + File.separator;
    }

    public boolean isWifi() {
        // Boolean.getBoolean is true only for "true" ignoring case; unset counts as Wi-Fi.
        return !Boolean.getBoolean("mgarden.metered");
    }

    /**
     * Asks for the permissions when the game runs in an Android activity; elsewhere they are held.
     */
    public void dynamicSpecificPermission(Application app, String... permissions) {
        // Request code 0; the answer comes to the activity's onRequestPermissionsResult.
        if (app instanceof Activity) {
            ((Activity) app).requestPermissions(permissions, 0);
        }
    }
}

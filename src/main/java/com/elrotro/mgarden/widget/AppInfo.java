package com.elrotro.mgarden.widget;

/**
 * The running app's identity, set at start.
 */
public class AppInfo {
    /**
     * Set once at start, so reads before then see only the default.
     */
    public static String packageName = "";
}

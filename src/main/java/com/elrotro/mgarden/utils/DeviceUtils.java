/*
 * Reads device facts: the Android ID, whether the maker matches one fixed name, and two string
 * values from the app's manifest meta-data.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Compares only Build.MANUFACTURER, ignoring case.
     */
    public static boolean isXiaomiDevice(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "channel");
    }

    public static String getAuthSdkInfo(Context context) {
        return getMetaData(context, "auth_sdk_info");
    }

    /**
     * Gives "" when the package is not found, and Bundle.getString's default gives "" when the key
     * is absent.
     */
    private static String getMetaData(Context context, String name) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(name, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

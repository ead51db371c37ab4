/*
 * Initializes the Xiaomi SDK at most once per process, reading the app id and key from manifest
 * meta-data and turning SDK toasts off. The login and pay managers both call init from their
 * constructors, so whichever is created first does the work.
 */
package com.elrotro.xiaomi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiSdkInitializer {

    private static boolean initialized = false;

    public static void init(Context context) {
        if (!initialized) {
            synchronized (MiSdkInitializer.class) {
                if (!initialized) {
                    MiCommplatform.Init(context, buildAppInfo(context), MiSdkInitializer::onInitResult);
                    MiCommplatform.getInstance().setToastDisplay(false);
                    initialized = true;
                }
            }
            initialized = true;
        }
    }

    private static void onInitResult(int code, String message) {
    }

    private static MiAppInfo buildAppInfo(Context context) {
        MiAppInfo miAppInfo = new MiAppInfo();
        miAppInfo.setAppId(getAppId(context));
        miAppInfo.setAppKey(getAppKey(context));
        return miAppInfo;
    }

    private static String getAppId(Context context) {
        String appIdStr = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Only a value starting with "M" is used, with that first "M" stripped, so "M123"
            // becomes "123". An empty value, a value with any other first character, or a package
            // that is not found gives an empty string.
            String appId = info.metaData.getString("xiaomi_app_id", "");
            if (!TextUtils.isEmpty(appId) && appId.startsWith("M")) {
                appIdStr = appId.replaceFirst("M", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIdStr;
    }

    private static String getAppKey(Context context) {
        String appKeyStr = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Same rule as the app id: the leading "M" is removed, and anything else gives an
            // empty string.
            String appKey = info.metaData.getString("xiaomi_app_key", "");
            if (!TextUtils.isEmpty(appKey) && appKey.startsWith("M")) {
                appKeyStr = appKey.replaceFirst("M", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appKeyStr;
    }
}

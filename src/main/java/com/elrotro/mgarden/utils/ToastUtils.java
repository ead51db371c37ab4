package com.elrotro.mgarden.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elrotro.mgarden.MGardenApplication;

/**
 * Shows a short toast from any thread by posting it to the main looper, with the application
 * instance as context.
 */
public class ToastUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(String message) {
        handler.post(() -> Toast.makeText(MGardenApplication.instance, message, Toast.LENGTH_SHORT).show());
    }
}

/*
 * Runs Xiaomi SDK payments through one shared instance, the same way logins are handled. pay moves
 * to the activity's UI thread, registers the listener weakly and calls miUniPay with this object
 * as the callback. The result is reposted to the main looper and passed to every live listener
 * under the class lock.
 */
package com.elrotro.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 小米支付入口
 */
public class PayManager implements OnPayProcessListener {

    /**
     * Held weakly and not cleared after a result. Every registered listener hears every later
     * payment result, and a listener added twice hears it twice.
     */
    private LinkedList<WeakReference<OnPayProcessListener>> listeners;
    private static PayManager instance;

    private Handler handler;

    private PayManager(Context context) {
        listeners = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper());
        MiSdkInitializer.init(context);
    }

    /**
     * Double-checked creation; the context is used only for the first instance, which also runs
     * the one-time SDK initialization.
     */
    public static PayManager getInstance(Context context) {
        if (null == instance) {
            synchronized (PayManager.class) {
                if (null == instance) {
                    instance = new PayManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 支付入口
     *
     * @param context  acitivity
     * @param buyInfo  支付信息
     * @param listener 监听器
     */
    public void pay(final Activity context, final MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        // Without an activity or purchase info nothing happens, and the listener is not
        // registered.
        if (context != null && buyInfo != null) {
            context.runOnUiThread(() -> startPay(listener, context, buyInfo));
        }
    }

    private void startPay(final OnPayProcessListener listener, Activity context, MiBuyInfo buyInfo) {
        synchronized (PayManager.class) {
            if (listener != null)
                listeners.add(new WeakReference<>(listener));
            MiCommplatform.getInstance().miUniPay(context, buyInfo, PayManager.this);
        }
    }

    public void removeListener(OnPayProcessListener listener) {
        if (listener != null) {
            synchronized (PayManager.class) {
                Iterator<WeakReference<OnPayProcessListener>> iterator = listeners.iterator();
                //noinspection WhileLoopReplaceableByForEach
                while (iterator.hasNext()) {
                    OnPayProcessListener item = iterator.next().get();
                    // Drops every entry for this listener, including duplicates, plus any cleared
                    // references.
                    if (item == null || item == listener) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void finishPayProcess(final int code, final String message) {
        // Handing off to the main-thread handler makes listeners run on the main thread, whatever
        // thread the SDK uses.
        handler.post(() -> notifyListeners(code, message));
    }


    private void notifyListeners(int code, String message) {
        synchronized (PayManager.class) {
            Iterator<WeakReference<OnPayProcessListener>> iterator = listeners.iterator();
            //noinspection WhileLoopReplaceableByForEach
            while (iterator.hasNext()) {
                OnPayProcessListener item = iterator.next().get();
                if (item == null) {
                    iterator.remove();
                } else {
                    item.finishPayProcess(code, message);
                }
            }
        }
    }

}

/*
 * Routes Xiaomi game-center logins through one shared instance. login moves to the activity's UI
 * thread, registers the caller's listener and starts the SDK login with this object as the
 * callback. The SDK result arrives in finishLoginProcess, is reposted to the main looper, and is
 * passed to every still-reachable listener. The listener list is guarded by the class lock, and a
 * static flag records when a result code of -3007 has been seen.
 */
package com.elrotro.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 登陆入口
 */
public class LoginManager implements OnLoginProcessListener {

    /**
     * Weak references, so this list does not keep a listener alive; cleared entries are pruned
     * during removal and notification. Entries stay after a result, so a listener added twice is
     * called twice for each result.
     */
    private LinkedList<WeakReference<OnLoginProcessListener>> listeners;
    private static LoginManager instance;
    private Handler handler;
    /**
     * Only a -3007 result sets this to true; no method here sets it back to false.
     */
    private static boolean loggedIn;

    private LoginManager(Context context) {
        listeners = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper());
        MiSdkInitializer.init(context.getApplicationContext());
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Double-checked creation under the class lock. The context is only used on the first call,
     * which also initializes the SDK.
     */
    public static LoginManager getInstance(Context context) {
        if (null == instance) {
            synchronized (LoginManager.class) {
                if (null == instance) {
                    instance = new LoginManager(context);
                }
            }
        }
        return instance;
    }

    public void login(final Activity context, final OnLoginProcessListener listener) {
        if (context != null) {
            // A null activity makes this a no-op, so the listener is not registered either.
            context.runOnUiThread(() -> startLogin(listener, context));
        }
    }

    private void startLogin(final OnLoginProcessListener listener, Activity context) {
        synchronized (LoginManager.class) {
            if (null != listener) {
                listeners.add(new WeakReference<>(listener));
            }
            // Passing this object as the callback sends every login result, whichever caller
            // started it, back through finishLoginProcess.
            MiCommplatform.getInstance().miLogin(context, LoginManager.this, 0, "mi_sdk", null);
        }
    }

    public void removeListener(OnLoginProcessListener listener) {
        if (listener != null) {
            synchronized (LoginManager.class) {
                Iterator<WeakReference<OnLoginProcessListener>> iterator = listeners.iterator();
                //noinspection WhileLoopReplaceableByForEach
                while (iterator.hasNext()) {
                    OnLoginProcessListener item = iterator.next().get();
                    if (item == null || item == listener) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void finishLoginProcess(final int code, final MiAccountInfo miAccountInfo) {
        // Posting to the main-looper handler makes listeners run on the main thread, whatever
        // thread the SDK calls back on.
        handler.post(() -> notifyLoginResult(code, miAccountInfo));
    }

    private void notifyLoginResult(int code, MiAccountInfo miAccountInfo) {
        synchronized (LoginManager.class) {
            if (-3007 == code) {
                loggedIn = true;
            }
            Iterator<WeakReference<OnLoginProcessListener>> iterator = listeners.iterator();
            //noinspection WhileLoopReplaceableByForEach
            while (iterator.hasNext()) {
                OnLoginProcessListener item = iterator.next().get();
                if (item != null) {
                    item.finishLoginProcess(code, miAccountInfo);
                } else {
                    iterator.remove();
                }
            }
        }
    }

    public void release(Activity context) {
    }
}

package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.UpdateSyncJob;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.elrotro.pinyin.R;

/**
 * Dialog that can show a loading message over itself and keeps a login the server answered.
 */
public class BaseDialog extends Dialog {
    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where dialogs are dismissed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is a single instance so that removeCallbacks in hideLoading can cancel the pending
     * timeout.
     */
    private final Runnable timeout = this::hideLoading;
    private Dialog loading;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Shows the message until hideLoading, or until timeoutMs have passed.
     */
    public void showLoading(String message, long timeoutMs) {
        // Closes any earlier overlay and cancels its timeout, so at most one loading dialog is
        // shown.
        hideLoading();
        TextView text = new TextView(getContext());
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC000000);
        text.setPadding(40, 30, 40, 30);
        loading = new Dialog(getContext(), R.style.loadingDialog);
        loading.setContentView(text);
        loading.setCancelable(false);
        loading.show();
        // A manual hide removes this callback. A timeout that comes after the hide finds loading
        // null and does nothing.
        handler.postDelayed(timeout, timeoutMs);
    }

    public void hideLoading() {
        handler.removeCallbacks(timeout);
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /**
     * Keeps the uid and token, and the login type: 0 Mi account, 1 phone, 2 one-key; then merges the
     * user's progress from the server and moves the previous user's rows to this user.
     */
    public void saveLoginResult(LoginResponseBean bean, int type) {
        saveLogin(getContext(), bean, type);
    }

    /**
     * Static so that LoginNavigator can keep a login without a dialog.
     */
    static void saveLogin(Context context, LoginResponseBean bean, int type) {
        LoginResponseBean.Info info = bean.getInfo();
        // Must be read before the uid is overwritten, because the sync job needs both uids to move
        // the previous user's rows.
        String previousUid = PreferenceUtils.getString(context, "SP_UID_KEY");
        PreferenceUtils.putString(context, "SP_UID_KEY", info.getUid());
        PreferenceUtils.putString(context, "SP_TOKEN_KEY", info.getToken());
        context.getSharedPreferences("settings", 0).edit().putInt("loginType", type).apply();
        MTJobManager.getInstance(context).addJobInBackground(new UpdateSyncJob(info.getUid(), previousUid, info.getChapterRecords(), info.getClassRecords()));
    }
}

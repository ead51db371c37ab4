/*
 * A title-less dialog with confirm and cancel buttons, a message and an image. show(message,
 * listener, drawable) fills the message and image, stores the listener and displays the dialog.
 * Either button dismisses it and then passes the clicked view to that listener, which can tell the
 * buttons apart by view id.
 */
package com.elrotro.mgarden.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotro.pinyin.R;

/**
 * Asks one question under a picture; either button closes it and is handed to the listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.buttonOk).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
    }

    public void setConfirmText(String text) {
        ((TextView) findViewById(R.id.buttonOk)).setText(text);
    }

    public void setCancelText(String text) {
        ((TextView) findViewById(R.id.buttonCancel)).setText(text);
    }

    /**
     * Each call replaces the stored listener; with a null listener a click just closes the dialog.
     */
    public void show(String message, View.OnClickListener listener, int drawable) {
        this.listener = listener;
        ((TextView) findViewById(R.id.message)).setText(message);
        ((ImageView) findViewById(R.id.image)).setImageResource(drawable);
        show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is already dismissed when the listener runs.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}

/*
 * Full-window dialog with no title around one VideoView. playVideo shows it and starts playback,
 * and the listeners set in the constructor dismiss it when the video ends or fails to play.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Window;
import android.widget.VideoView;

import com.elrotro.pinyin.R;

/**
 * Plays one video over the screen and closes when it ends or cannot play.
 */
public class VideoDialog extends Dialog {

    private final VideoView videoView;

    public VideoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video);
        videoView = findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dismiss();
                // Returning true marks the error as handled, so VideoView shows no error message
                // of its own and completion is not signalled.
                return true;
            }
        });
    }

    public void playVideo(Uri uri) {
        // The dialog is shown before playback starts. A start before the video is prepared is held
        // by VideoView until preparation ends.
        show();
        videoView.setVideoURI(uri);
        videoView.start();
    }
}

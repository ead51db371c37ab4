/*
 * Hosts the course-center screen and, while in the foreground, plays one of two bundled videos in
 * a VideoDialog when a matching broadcast arrives. It announces resume and pause by broadcast,
 * registers its receiver in onResume and removes it in onPause, so videos are only shown while the
 * screen is visible.
 */
package com.elrotro.mgarden.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.elrotro.mgarden.widget.VideoDialog;

public class MessageCenterActivity extends CourseCenterActivity {

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elrotro.pinyin.video".equalsIgnoreCase(intent.getAction())) {
                // A missing extra reads as 0 and plays the first video; any value other than 0 or
                // 1 is ignored.
                int videoType = intent.getIntExtra("videoType", 0);

                if (0 == videoType) {// 坚持专注
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VideoDialog(MessageCenterActivity.this).playVideo(Uri.parse("content://com.elrotro.pinyin.provider/assets/videos/five_minutes_attention.mp4"));
                        }
                    });
                } else if (1 == videoType) {// 时间到
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VideoDialog(MessageCenterActivity.this).playVideo(Uri.parse("content://com.elrotro.pinyin.provider/assets/videos/time_out.mp4"));
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent("com.elrotro.pinyin.resume"));

        registerReceiver(mBroadcastReceiver, new IntentFilter("com.elrotro.pinyin.video"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        sendBroadcast(new Intent("com.elrotro.pinyin.pause"));

        // Failures from unregistering, such as a receiver that was never registered, are swallowed
        // so pausing cannot crash.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ignore) {}

    }
}

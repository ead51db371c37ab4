package com.elrotro.mgarden;

import android.app.Application;

import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.SensorDataUploadJob;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.elrotro.mgarden.widget.AppInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class MGardenApplication extends Application {
    /**
     * Set in onCreate; null until the application has been created.
     */
    public static MGardenApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the code below, and anything it starts, can reach the application
        // through instance.
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        // Stored before any job or screen starts, so those can read it.
        AppInfo.packageName = getPackageName();
        // Fresco's Java memory and transcoder: the app also runs where its native libraries are not loaded
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build(), null, false);
        // The job manager registers the provider observer that queues every upload
        MTJobManager.getInstance(this).addJobInBackground(new SensorDataUploadJob(PreferenceUtils.getString(this, "SP_UID_KEY")));
    }
}

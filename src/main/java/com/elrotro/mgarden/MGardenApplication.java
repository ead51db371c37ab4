package com.elrotro.mgarden;

import android.app.Application;

import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.SensorDataUploadJob;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class MGardenApplication extends Application {
    public static MGardenApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        // The job manager registers the provider observer that queues every upload
        MTJobManager.getInstance(this).addJobInBackground(new SensorDataUploadJob(PreferenceUtils.getString(this, "SP_UID_KEY")));
    }
}

/*
 * Reads the advertising info map from AdvertisingHelper on a worker thread, then posts
 * AdvertisingInfoRunnable to the activity's UI thread, since Flutter results must be answered on
 * the platform main thread.
 */
package com.fenbemex.inovel;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import com.fenbemex.inovel.ads.AdvertisingHelper;

import io.flutter.plugin.common.MethodChannel;

class AdvertisingInfoThread extends Thread{

    final Context context;
    final WeakReference<Activity> activityRef;
    final MethodChannel.Result result;

    AdvertisingInfoThread(MethodChannelHandler method, Context context, WeakReference<Activity> activityRef, MethodChannel.Result result){
        this.context = context;
        this.activityRef = activityRef;
        this.result = result;
    }

    @Override
    public void run() {
        super.run();
        AdvertisingHelper helper = AdvertisingHelper.getInstance(context);
        Map<String, Object> info = helper.getAdvertisingInfo();
        // Because of the weak reference, the thread does not keep the activity alive; once the
        // activity is gone or finishing, no runnable is posted.
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new AdvertisingInfoRunnable(this, info));
        }
    }
}

/*
 * Fetches the AAID from AdvertisingHelper off the main thread and hands it back through
 * AaidResultRunnable on the activity's UI thread, where the Flutter result may be answered.
 */
package com.fenbemex.inovel;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import com.fenbemex.inovel.ads.AdvertisingHelper;

import io.flutter.plugin.common.MethodChannel;

class AaidThread extends Thread {

    final Context context;
    final WeakReference<Activity> activityRef;
    final MethodChannel.Result result;

    AaidThread(MethodChannelHandler method, Context context, WeakReference<Activity> activityRef, MethodChannel.Result result){
        this.context = context;
        this.activityRef = activityRef;
        this.result = result;
    }

    @Override
    public void run() {
        super.run();
        AdvertisingHelper helper = AdvertisingHelper.getInstance(context);
        String aaid = helper.getAaid();
        // The activity is held weakly, and a reply is posted only if it still exists and is not
        // finishing.
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new AaidResultRunnable(this, aaid));
        }
    }
}

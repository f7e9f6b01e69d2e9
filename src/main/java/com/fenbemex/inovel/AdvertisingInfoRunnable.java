/*
 * Completes a pending getAdvertisingInfo call on the UI thread, sending the map from
 * AdvertisingHelper, or an empty map when it is null, so Dart never receives null.
 */
package com.fenbemex.inovel;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

class AdvertisingInfoRunnable implements Runnable{

    final AdvertisingInfoThread thread;
    final Map info;

    AdvertisingInfoRunnable(AdvertisingInfoThread thread, Map info){
        this.thread = thread;
        this.info = info;
    }

    @Override
    public void run() {
        MethodChannel.Result result = thread.result;
        if (result != null) {
            result.success(info == null ? new HashMap<>() : info);
        }
    }
}

/*
 * Runs on the UI thread to complete a pending getAAID call, replying with the identifier, or with
 * an empty string when it is null or empty.
 */
package com.fenbemex.inovel;

import android.text.TextUtils;

import io.flutter.plugin.common.MethodChannel;

class AaidResultRunnable implements Runnable {

    final AaidThread thread;
    final String aaid;

    AaidResultRunnable(AaidThread thread, String aaid){
        this.thread = thread;
        this.aaid = aaid;
    }

    @Override
    public void run() {
        MethodChannel.Result result = thread.result;
        if (result != null) {
            result.success(!TextUtils.isEmpty(aaid)? aaid: "");
        }
    }
}

/*
 * Dispatches calls arriving on the "zzy/utility" channel by method name and replies notImplemented
 * for unknown names. Most branches answer directly on the calling thread. getAAID and
 * getAdvertisingInfo instead start worker threads that reply later on the UI thread. The mask and
 * volume-key calls change state kept on MainActivity, which the key handlers and
 * ViewHierarchyListener read.
 */
package com.fenbemex.inovel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.fenbemex.inovel.utils.ChannelInfo;
import com.fenbemex.inovel.utils.DeviceIds;

class MethodChannelHandler implements MethodChannel.MethodCallHandler {

    final MainActivity activity;

    MethodChannelHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("getChannelId")) {
            result.success(ChannelInfo.getChannelId(activity.getApplicationContext()));
        } else if (call.method.equals("getIMEI")) {
            String imei = DeviceIds.getImei(activity.getApplicationContext());
            result.success(imei);
        } else if (call.method.equals("startInterceptVolumeKey")) {
            activity.volumeKeyIntercepting = true;
            result.success(null);
        } else if (call.method.equals("finishInterceptVolumeKey")) {
            activity.volumeKeyIntercepting = false;
            result.success(null);
        } else if (call.method.equals("setMaskColor")) {
            // The mask is created once, as a full-size FrameLayout added over the content. Its
            // parent gets a listener that keeps the mask on top when other views are added or
            // removed.
            if (activity.maskView == null) {
                activity.maskView = new FrameLayout(activity);
                activity.addContentView(activity.maskView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ViewGroup decorView = (ViewGroup) activity.maskView.getParent();
                decorView.setOnHierarchyChangeListener(new ViewHierarchyListener(this));
            }
            // red, green and blue must be present as ints from 0 to 255, and alpha as a double
            // from 0 to 1; a missing key would fail on unboxing. For example, alpha 0.5 becomes
            // round(127.5) = 128.
            int red = call.argument("red");
            int green = call.argument("green");
            int blue = call.argument("blue");
            double alpha = call.argument("alpha");
            activity.maskView.setBackgroundColor(Color.argb(Math.round((float) (alpha * 255)), red, green, blue));
            result.success(null);
        } else if (call.method.equals("setWindowBackgroundColor")) {
            int red = call.argument("red");
            int green = call.argument("green");
            int blue = call.argument("blue");
            double alpha = call.argument("alpha");
            // Uses the same argument rules as setMaskColor, but the color fills the window
            // background instead of the overlay.
            activity.getWindow().setBackgroundDrawable(
                    new ColorDrawable(
                            Color.argb(Math.round((float) (alpha * 255)), red, green, blue)));
            result.success(null);
        } else if (TextUtils.equals("getAAID", call.method)) {
            Log.e("TAG", "main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            // The result is handed to the thread and answered later on the UI thread, so this
            // branch does not reply here.
            Thread thread = new AaidThread(this,
                    activity.getApplicationContext(),
                    new WeakReference<>(activity),
                    result);
            thread.start();
        } else if (TextUtils.equals("getAdvertisingInfo", call.method)) {
            Thread thread = new AdvertisingInfoThread(this,
                    activity.getApplicationContext(),
                    new WeakReference<>(activity),
                    result);
            thread.start();
        } else if (TextUtils.equals("areNotificationsEnabled", call.method)) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity.getApplicationContext());
            boolean enabled = notificationManagerCompat.areNotificationsEnabled();
            result.success(enabled);
        } else if (TextUtils.equals("requestNotificationsPermission", call.method)) {
            // Opens the settings screen rather than a runtime prompt, and replies at once without
            // waiting for the user's choice.
            activity.openNotificationSettings();
            result.success(null);
        } else if (TextUtils.equals("getMac", call.method)) {
            String mac = DeviceIds.getMac(activity.getApplicationContext());
            // An empty address and this fixed value are both reported to Dart as an empty string.
            if (TextUtils.isEmpty(mac) || TextUtils.equals(mac, "02:00:00:00:00:00")) {
                mac = "";
            }
            result.success(mac);
        } else if (TextUtils.equals("setSecureScreen", call.method)) {
            if (!activity.isFinishing()) {
                // The arguments must be a bare Boolean. True sets FLAG_SECURE, which keeps window
                // contents out of screenshots and non-secure displays, and false clears it. A
                // finishing activity is left alone, but the call still succeeds.
                boolean secure = (boolean) call.arguments;
                if (secure) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}

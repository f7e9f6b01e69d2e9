/*
 * Hosts the Flutter UI and links it to native features. configureFlutterEngine registers the
 * native ad factory and opens the "zzy/utility" channel, whose calls go to MethodChannelHandler.
 * That handler writes volumeKeyIntercepting and maskView and calls openNotificationSettings here.
 * The same channel carries volume key presses back to Dart while interception is on.
 */
package com.fenbemex.inovel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.util.List;

import io.flutter.plugin.common.MethodChannel;

@SuppressLint("MissingPermission")
public class MainActivity extends FlutterActivity {

    private MethodChannel channel;
    /**
     * Set and cleared by the startInterceptVolumeKey and finishInterceptVolumeKey channel calls.
     */
    boolean volumeKeyIntercepting = false;
    /**
     * Overlay created on the first setMaskColor call; it stays null until then.
     */
    View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While intercepting, volume up and down are consumed by returning true, even when the
        // channel is not yet set, so the system volume does not change; Dart receives the key
        // code.
        if (volumeKeyIntercepting && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (channel != null) {
                channel.invokeMethod("onKeyDown", event.getKeyCode());
            }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Up events are consumed the same way, so each press reaches Dart as a down followed by an
        // up.
        if (volumeKeyIntercepting && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (channel != null) {
                channel.invokeMethod("onKeyUp", event.getKeyCode());
            }
            return true;
        }else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 跳转系统通知设置页面
     */
    final void openNotificationSettings() {
        // Tries the per-app notification settings screen. API 26 and later name the package with
        // EXTRA_APP_PACKAGE, while older releases use the "app_package" and "app_uid" extras. If
        // no activity can handle that intent, it falls back to the app's details settings page.
        Intent intent = new Intent();
        int sdk = Build.VERSION.SDK_INT;
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        if (sdk >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
        } else {
            intent.putExtra("app_package", getApplicationContext().getPackageName());
            intent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
        }
        List<ResolveInfo> activities = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        if (activities == null || activities.isEmpty()) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        }
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The factory id must match the one Dart asks for and the one unregistered in
        // cleanUpFlutterEngine.
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "adFactoryExample", new NativeAdFactoryImpl(getLayoutInflater()));
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "zzy/utility");
        channel.setMethodCallHandler(new MethodChannelHandler(this));
    }

    @Override
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine);
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "adFactoryExample");
    }
}

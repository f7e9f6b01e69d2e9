/*
 * Bridges Android link intents to Dart over the "zzy/flutter_deeplink" method channel. The channel
 * is created when the plugin attaches to the engine. The activity binding is kept while the plugin
 * is attached to an activity, so that new intents are heard. Dart calls "startWork" to have the
 * activity's current intent inspected, and later intents arrive through onNewIntent. Both paths go
 * through handleIntent, which sends the link to Dart as "universalLink" for network URLs or as
 * "particularLink" otherwise.
 */
package com.fenbemex.flutter_deeplink;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class DeeplinkPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, PluginRegistry.NewIntentListener {

    private MethodChannel channel;

    private ActivityPluginBinding activityBinding;

    private boolean handleIntent(Intent intent){
        Uri uri = LinkClickActivity.getLinkUri(intent);
        if (uri != null) {
            if (URLUtil.isNetworkUrl(uri.toString())){
                channel.invokeMethod("universalLink", uri.toString());
            }else {
                channel.invokeMethod("particularLink", uri.toString());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        activityBinding.addOnNewIntentListener(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zzy/flutter_deeplink");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        activityBinding.removeOnNewIntentListener(this);
        activityBinding = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Config-change detach and reattach reuse the normal paths, so the listener is removed and
        // added once per attachment.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("startWork".equals(call.method)) {
            if (activityBinding != null) {
                // Lets Dart pick up the link that launched the activity once Dart is ready to
                // listen. With no activity attached nothing is sent, but the call still succeeds.
                handleIntent(activityBinding.getActivity().getIntent());
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        if (!handleIntent(intent)) {
            return false;
        }
        if (activityBinding != null){
            // Storing the handled intent makes a later startWork read this link rather than the
            // launch intent.
            activityBinding.getActivity().setIntent(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}

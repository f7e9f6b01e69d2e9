/*
 * Registers the app's two plugins on a Flutter engine. DeeplinkPlugin is added to the engine's
 * plugin registry directly. FlutterBaiduTtsPlugin registers through a shim registrar, which adapts
 * the older registrar interface to this engine.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * The app's plugins, registered by the Flutter host when the engine is configured.
 */
@Keep
public final class GeneratedPluginRegistrant {

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        flutterEngine.getPlugins().add(new com.fenbemex.flutter_deeplink.DeeplinkPlugin());
        // The registrar is keyed by the plugin's fully qualified class name.
        com.fenbemex.flutter.baidutts.flutterbaiduttsplugin.FlutterBaiduTtsPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.fenbemex.flutter.baidutts.flutterbaiduttsplugin.FlutterBaiduTtsPlugin"));
    }
}

// Stand-in for the Google Mobile Ads Flutter plugin (an ad service, not served): native-ad
// factories registered per engine under an id, and the plugin's own step of making a native ad
// view through one of them.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import io.flutter.embedding.engine.FlutterEngine;

public class GoogleMobileAdsPlugin {

    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> factories = new WeakHashMap<>();

    public static void registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        // A second factory under the same id replaces the first; the real plugin keeps the first
        // and returns false.
        factories.computeIfAbsent(engine, key -> new HashMap<>()).put(factoryId, factory);
    }

    public static void unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        Map<String, NativeAdFactory> engineFactories = factories.get(engine);
        if (engineFactories != null) {
            engineFactories.remove(factoryId);
        }
    }

    /** The view for a loaded ad that Dart asked to show with factoryId; null when none is registered. */
    public static NativeAdView createNativeAdView(FlutterEngine engine, String factoryId, NativeAd nativeAd, Map<String, Object> customOptions) {
        NativeAdFactory factory = factories.getOrDefault(engine, new HashMap<>()).get(factoryId);
        return factory == null ? null : factory.createNativeAd(nativeAd, customOptions);
    }

    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }
}

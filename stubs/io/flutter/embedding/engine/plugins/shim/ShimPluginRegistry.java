// Stand-in for the Flutter embedding's ShimPluginRegistry: serves v1 plugins on the v2 engine.
// Each registrar is a plugin of the engine, so it learns the activity and hands its listeners on.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry implements PluginRegistry {

    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        // The key is not kept, so a key used twice makes a second registrar; the real registry
        // throws IllegalStateException for a key already in use.
        ShimRegistrar registrar = new ShimRegistrar();
        flutterEngine.getPlugins().add(registrar);
        return registrar;
    }

    /**
     * Takes only permission and view-destroy listeners; the real registrar also takes new-intent
     * and activity-result listeners and hands them to the activity binding.
     */
    private static class ShimRegistrar implements Registrar, FlutterPlugin, ActivityAware {

        private FlutterPluginBinding pluginBinding;
        private ActivityPluginBinding activityBinding;
        private final List<RequestPermissionsResultListener> permissionsListeners = new ArrayList<>();
        private final List<ViewDestroyListener> viewDestroyListeners = new ArrayList<>();

        @Override
        public Activity activity() {
            return activityBinding != null ? activityBinding.getActivity() : null;
        }

        @Override
        public Context context() {
            return pluginBinding.getApplicationContext();
        }

        @Override
        public BinaryMessenger messenger() {
            return pluginBinding.getBinaryMessenger();
        }

        @Override
        public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionsListeners.add(listener);
            if (activityBinding != null) {
                activityBinding.addRequestPermissionsResultListener(listener);
            }
            return this;
        }

        @Override
        public Registrar addViewDestroyListener(ViewDestroyListener listener) {
            viewDestroyListeners.add(listener);
            return this;
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
            pluginBinding = binding;
        }

        /** The engine is going away, and with it the view: the v1 plugins hear of it here. */
        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            for (ViewDestroyListener listener : viewDestroyListeners) {
                listener.onViewDestroy(null);
            }
            pluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityBinding = binding;
            for (RequestPermissionsResultListener listener : permissionsListeners) {
                binding.addRequestPermissionsResultListener(listener);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            onDetachedFromActivity();
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
            activityBinding = null;
        }
    }
}

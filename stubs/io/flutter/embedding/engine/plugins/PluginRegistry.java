// Stand-in for the Flutter embedding's engine plugin registry: the engine's list of plugins.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {

    /**
     * Only add; the real registry also has has, get and remove.
     */
    void add(FlutterPlugin plugin);
}

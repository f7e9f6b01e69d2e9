// Stand-in for the Flutter embedding's BinaryMessenger: channels hand their handlers to it and send
// what goes to Dart through it. Values pass as Java objects, no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** The handler is a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler; null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** A message from the app to Dart: a MethodCall, or an event of an event channel. */
    void send(String channel, Object message);
}

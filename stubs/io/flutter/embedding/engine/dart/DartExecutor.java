// Stand-in for the Flutter engine's DartExecutor, which here plays the Dart side: it keeps each
// channel's handler, sends method calls to it and keeps the reply, listens to and cancels event
// channels, and records what the app sends to Dart. Values pass as Java objects, no codec.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, Object> handlers = new HashMap<>();
    private final Map<String, List<Object>> sent = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    @Override
    public synchronized void send(String channel, Object message) {
        sent.computeIfAbsent(channel, key -> new ArrayList<>()).add(message);
    }

    /** What the app sent to Dart on the channel: MethodCalls, or the events of an event channel. */
    public synchronized List<Object> sent(String channel) {
        return new ArrayList<>(sent.getOrDefault(channel, new ArrayList<>()));
    }

    /**
     * Calls a method as Dart would. A channel without a handler answers notImplemented, and an
     * exception that the handler throws answers an error, as the real channel does.
     */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    public void listen(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, event -> send(channel, event));
    }

    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
    }

    /** The answer to one call, filled in when the app replies. */
    public static class Reply implements MethodChannel.Result {

        /**
         * A later answer overwrites an earlier one here; the real channel throws when a reply is
         * sent twice.
         */
        public volatile boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }
}

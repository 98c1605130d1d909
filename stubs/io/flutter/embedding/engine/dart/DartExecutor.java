/*
 * Stand-in for Flutter's DartExecutor, the engine's messenger, and for the Dart side of the app:
 * invokeFromDart sends a method call on a named channel to the handler that the host set, and heard
 * keeps every call that the host invokes towards Dart, by channel.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** The calls the host sent to Dart, by channel name, oldest first. */
    public final Map<String, List<MethodCall>> heard = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        heard.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /**
     * Calls method on channel as Dart does; the reply fills in when the host answers. A channel with
     * no handler answers not implemented, as Dart's MissingPluginException.
     */
    public Reply invokeFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What Dart receives for one call: a value, an error code, or not implemented. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (!answered) return "(no reply)";
            if (notImplemented) return "not implemented";
            return errorCode != null ? "error " + errorCode : String.valueOf(value);
        }
    }
}

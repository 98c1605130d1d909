/*
 * Stand-in for Flutter's BinaryMessenger: method calls pass between host and Dart as objects, with
 * no byte encoding, since both sides run in this process.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets, or with null removes, the host's handler of calls from Dart on channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the host to Dart on channel. */
    void send(String channel, MethodCall call);
}

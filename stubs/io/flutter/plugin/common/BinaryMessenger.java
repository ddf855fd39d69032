/* Stand-in for the Flutter engine (v1 embedding), not served by any registry reached here. */
package io.flutter.plugin.common;

/** Carries method calls between the plugins and the Dart side, one handler per channel. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Passes method calls as objects, where Flutter's messenger carries encoded bytes.
     */
    void send(String channel, MethodCall call);
}

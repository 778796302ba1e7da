// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host program, not rebuilt here).
// Messages are plain Java objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    /** Sends a message from the platform side to the Dart side of the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the platform-side handler of the channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}

// Stand-in for the Flutter engine's messenger between Dart and the platform. The Dart side is played
// by the caller: dispatchMessage delivers a message to the platform handler of a channel (a channel
// without one replies null, like the engine), and every message the platform sends goes to the
// Dart listener.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {

    public interface DartListener {
        void onMessage(String channel, Object message);
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final DartListener dartListener;

    public DartExecutor(DartListener dartListener) {
        this.dartListener = dartListener;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        dartListener.onMessage(channel, message);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void dispatchMessage(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}

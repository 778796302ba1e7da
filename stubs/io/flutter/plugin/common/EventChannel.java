// Stand-in for the Flutter engine's EventChannel. Dart listens and cancels by sending a MethodCall
// named "listen" or "cancel"; each event goes to the Dart side as a one-element array. A sink stops
// sending once its stream is cancelled.
package io.flutter.plugin.common;

public final class EventChannel {

    public interface EventSink {
        void success(Object event);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            private Sink sink;

            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                MethodCall call = (MethodCall) message;
                if (sink != null) {
                    sink.open = false;
                    sink = null;
                }
                if ("listen".equals(call.method)) {
                    sink = new Sink();
                    handler.onListen(call.arguments, sink);
                } else if ("cancel".equals(call.method)) {
                    handler.onCancel(call.arguments);
                }
                reply.reply(new Object[]{null});
            }
        });
    }

    private final class Sink implements EventSink {
        private boolean open = true;

        @Override
        public void success(Object event) {
            if (open) {
                messenger.send(name, new Object[]{event}, null);
            }
        }
    }
}

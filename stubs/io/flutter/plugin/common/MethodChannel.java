// Stand-in for the Flutter engine's MethodChannel. A call from Dart arrives as a MethodCall; its
// reply goes back as a one-element array holding the result, or null for notImplemented. Each call
// takes one reply, as in the engine.
package io.flutter.plugin.common;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sends a call to the Dart side, which gets no reply path here. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments), null);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMethodCall((MethodCall) message, new Result() {
                    private boolean replied;

                    @Override
                    public void success(Object result) {
                        submit(new Object[]{result});
                    }

                    @Override
                    public void notImplemented() {
                        submit(null);
                    }

                    private void submit(Object envelope) {
                        if (replied) {
                            throw new IllegalStateException("Reply already submitted");
                        }
                        replied = true;
                        reply.reply(envelope);
                    }
                }));
    }
}

// Stand-in for the Flutter engine's platform channel (the host program, not rebuilt here): only the
// handler type that this project names.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {
    /** Handles the platform messages that the engine sends to the Android side. */
    public interface PlatformMessageHandler {
    }
}

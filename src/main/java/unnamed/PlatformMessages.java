/*
 * Static registerHandler entry point that takes a Flutter platform message handler and a
 * compatibility flag and returns without using either.
 */
package unnamed;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public final class PlatformMessages {
    public static void registerHandler(PlatformChannel.PlatformMessageHandler platformMessageHandler, boolean compatibility) {
    }
}

package unnamed;

/**
 * The receiver of MediaPlayerWrapper's player events: the controller's callback.
 */
public interface PlayerHost {
}

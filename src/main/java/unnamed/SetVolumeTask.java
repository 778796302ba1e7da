/*
 * When run, sets both channels of the wrapper's player to one volume. A null player is skipped,
 * and any exception is logged under "ssp_media" with the wrapper's ad index.
 */
package unnamed;

/**
 * Sets the wrapper's player volume, on the player looper.
 */
public class SetVolumeTask implements Runnable {
    private final MediaPlayerWrapper wrapper;
    private final float volume;

    public SetVolumeTask(MediaPlayerWrapper wrapper, float volume) {
        this.wrapper = wrapper;
        this.volume = volume;
    }

    @Override
    public void run() {
        try {
            if (wrapper.player != null) {
                wrapper.player.setVolume(volume, volume);
            }
        } catch (Exception e) {
            Logger.d("ssp_media", wrapper.adIndex + ", setVolume: ", e);
        }
    }
}

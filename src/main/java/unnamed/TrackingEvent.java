package unnamed;

/**
 * A tracking event: its key names it in the order's JSON (tracking objects, transparentEventUrls)
 * and in the tunnel data, its mask is its bit in AdOrder.sentTrackingBits.
 */
public enum TrackingEvent {
    TRACKING_IMPRESSION("impression", 1),
    TRACKING_START("start", 2),
    TRACKING_DOWNLOAD("download", 3),
    TRACKING_DOWNLOADED("downloaded", 4),
    TRACKING_INSTALLED("installed", 5),
    TRACKING_CONVERSION("conversion", 6);

    private final String key;
    private final int type;

    TrackingEvent(String key, int type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public int getMask() {
        return 1 << type;
    }

    public int getType() {
        return type;
    }
}

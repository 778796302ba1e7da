package unnamed;

/** A statistic of an order; bit is its place in AdOrder.sentStatBits. */
public enum StatType {
    ST_CLICK(0),
    ST_VIDEO_PLAY_DURATION(1);

    public final int bit;

    StatType(int bit) {
        this.bit = bit;
    }
}

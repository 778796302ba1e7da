package unnamed;

/** The slot type; its value is the code sent in the statistics as "sspadt:". */
public enum AdType {
    UNKNOW(0),
    SPLASH(1),
    ROLL(2),
    REWARD(3),
    INNERNATIVEREWARD(4);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

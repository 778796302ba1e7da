package unnamed;

/** Where the user clicked; its value goes into the click statistic as "cla:". */
public enum ClickArea {
    GRAPHIC(1),
    BUTTON(2),
    DIRECT_ACTION_BTN(3),
    NEGATIVE(4),
    CLICK_AREA_PLAYER(5);

    private final int value;

    ClickArea(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

package unnamed;

/** Keys of an order's extras. */
public enum ExtraKey {
    KEY_CLICK_AREA
}

package unnamed;

/** How an order is delivered; AdOrder maps the server's deliverType code to it. */
public enum DeliverType {
    DELIVER_UNSUPPORTED,
    DELIVER_TRUEVIEW,
    DELIVER_SKIPPABLE_PRE_ROLL
}

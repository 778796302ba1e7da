package unnamed;

/**
 * The ad events that the reward card reports through {@link AdEventReporter}.
 */
public enum AdEventType {
    AD_EVENT_START,
    AD_EVENT_COMPLETE,
    AD_EVENT_STOP,
    AD_EVENT_INCENTIVETASK,
    AD_EVENT_CLICK,
    AD_EVENT_TRUEVIEW,
    AD_EVENT_DEEPLINK
}

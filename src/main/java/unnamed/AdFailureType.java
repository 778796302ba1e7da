package unnamed;

/**
 * Why an ad failed to play, as reported through AdEventReporter.reportFailure.
 */
public enum AdFailureType {
    AD_EVENT_FAILURE_HTTP_ERROR,
    AD_EVENT_FAILURE_TIMEOUT
}

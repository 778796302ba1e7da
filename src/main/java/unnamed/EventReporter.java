package unnamed;

import analytics.AnalyticsService;

/**
 * 埋点上报: sends Dart's events to the analytics service as custom events.
 */
public final class EventReporter {

    public static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public void report(String action) {
        AnalyticsService.INSTANCE.onEvent(SdkBootstrap.application, action);
    }
}

package unnamed;

import java.util.Map;

/**
 * Reports the ad's play events and failures. The tracking server is outside this SDK: each report
 * is written to the log under the tag "ssp_event", with the order's key and the play progress.
 */
public class AdEventReporter {
    private static final AdEventReporter INSTANCE = new AdEventReporter();

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * AD_EVENT_START is reported once per order, however often playback starts again.
     */
    public void sendEvent(AdOrder ad, AdEventType type, Map<String, String> params) {
        if (type != AdEventType.AD_EVENT_START || ad.markTrackingSent(TrackingEvent.TRACKING_START)) {
            report(ad, type.name(), params);
        }
    }

    /**
     * Keeps the play progress in ms as the order's play counter, which its statistics carry.
     */
    public void sendProgress(AdOrder ad, int progressMs) {
        ad.setPlayCounter(progressMs);
    }

    public void reportFailure(AdOrder ad, AdFailureType type, Map<String, String> params) {
        report(ad, type.name(), params);
    }

    private void report(AdOrder ad, String event, Map<String, String> params) {
        Logger.d("ssp_event", ad.i0() + ", " + event + ", " + ad.buildStatExtra(StatType.ST_VIDEO_PLAY_DURATION) + (params != null ? " " + params : ""), null);
    }
}

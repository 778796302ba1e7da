package unnamed;

import org.json.JSONObject;

/** Builds the trackers of an order's "iqiyiTracking" parts. */
public final class TrackerFactory {
    private TrackerFactory() {
    }

    /** The tracker of the part named key, or null when that part is missing or empty. */
    public static EventTracker create(String key, JSONObject iqiyiTracking) {
        JSONObject part = iqiyiTracking.optJSONObject(key);
        if (part == null || part.length() == 0) {
            return null;
        }
        return fill(new EventTracker(), part);
    }

    /** Gives the tracker the part's URLs and registers each event the part names. */
    static EventTracker fill(EventTracker tracker, JSONObject part) {
        tracker.urls = AdUtils.toMap(part);
        for (TrackingEvent event : TrackingEvent.values()) {
            if (tracker.urls.containsKey(event.getKey())) {
                tracker.events.add(event.getType());
            }
        }
        return tracker;
    }
}

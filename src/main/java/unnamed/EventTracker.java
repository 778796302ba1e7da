/*
 * Turns a tracking event into report URLs by looking up its key in a map whose values may be a
 * JSON array, a collection or a single value. getUrls answers only for event types listed in
 * events, while getTunnelUrls looks up the key for any event.
 */
package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tracker built from an event key → URL (or URL array) object. */
public class EventTracker implements Tracker {
    /** The types of the events this tracker reports itself. */
    public final Set<Integer> events = new HashSet<>();
    public Map<String, Object> urls;

    @Override
    public List<String> getUrls(TrackingEvent event, AdOrder order) {
        if (!events.contains(event.getType())) {
            // Event types that are not listed get null, not an empty list.
            return null;
        }
        return getTunnelUrls(event, order);
    }

    @Override
    public List<String> getTunnelUrls(TrackingEvent event, AdOrder order) {
        Object value = urls == null ? null : urls.get(event.getKey());
        // Gives null when there is no map or no entry for the key.
        if (value == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                list.add(String.valueOf(item));
            }
        } else {
            // Any other value, such as a string or a number, becomes a list of one item.
            list.add(String.valueOf(value));
        }
        return list;
    }
}

package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告事件: what happened to which ad, as the map the event channel sends to Dart.
 */
public final class AdEvent {

    private final Map<String, Object> data = new LinkedHashMap<>();

    /** adUUID is the id Dart gave the ad, or null when the call had none. */
    public AdEvent(String adType, String action, String adUUID) {
        data.put("adType", adType);
        data.put("action", action);
        if (adUUID != null) {
            data.put("adUUID", adUUID);
        }
    }

    public AdEvent put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Object getData() {
        return data;
    }
}

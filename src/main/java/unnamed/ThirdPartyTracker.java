package unnamed;

import org.json.JSONObject;

/** The tracker of the third-party monitoring URLs the order carries in "thirdPartyTracking". */
public class ThirdPartyTracker extends EventTracker {
    public ThirdPartyTracker(JSONObject orderJson) {
        TrackerFactory.fill(this, orderJson.optJSONObject("thirdPartyTracking"));
    }
}

package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** JSON and list helpers of the order parser. */
public final class AdUtils {
    private AdUtils() {
    }

    /** The creative's video URL; "" stays "", so the order is found to have no URL. */
    public static String resolveVideoUrl(String url, boolean videoSource) {
        return url == null ? "" : url;
    }

    public static JSONArray toJsonArray(List<String> list) {
        return new JSONArray(list);
    }

    /** A shallow copy of the object's keys and values; empty for null. */
    public static Map<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.opt(key));
            }
        }
        return map;
    }

    /** The array's numbers, or null for null. */
    public static int[] toIntArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    public static String join(List<?> list, String sep) {
        return TextUtils.join(sep, list);
    }
}

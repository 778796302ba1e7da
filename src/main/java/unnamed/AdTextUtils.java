package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Text helpers of the ad views. */
public final class AdTextUtils {
    private AdTextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** The clicked view's text, or its content description; "" when it has neither. */
    public static String getViewText(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return text == null ? "" : text.toString();
    }

    /** The clicked view's place on the screen: "x,y,width,height". */
    public static String getViewInfo(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + "," + location[1] + "," + view.getWidth() + "," + view.getHeight();
    }

    /** A count as shown to users: below 10000 as is, else in units of 万 with one decimal. */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /** The click event's parameters for the click report; touch points are within the container. */
    public static Map<String, String> buildClickParams(AdClickEvent event, View container) {
        Map<String, String> params = new HashMap<>();
        if (event.clickArea != null) {
            params.put("clickArea", String.valueOf(event.clickArea.getValue()));
        }
        if (event.viewInfo != null) {
            params.put("viewInfo", event.viewInfo);
        }
        params.put("downX", String.valueOf(event.touchDownX));
        params.put("downY", String.valueOf(event.touchDownY));
        params.put("lastX", String.valueOf(event.lastTouchX));
        params.put("lastY", String.valueOf(event.lastTouchY));
        params.put("rawX", String.valueOf(event.rawTouchX));
        params.put("rawY", String.valueOf(event.rawTouchY));
        params.put("width", String.valueOf(container.getWidth()));
        params.put("height", String.valueOf(container.getHeight()));
        params.put("downloadState", String.valueOf(event.downloadState));
        return params;
    }
}

package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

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
}

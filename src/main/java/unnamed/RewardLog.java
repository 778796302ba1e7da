package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

/** The debug trace of reward orders: one line per call. */
public final class RewardLog {
    private static final RewardLog INSTANCE = new RewardLog();

    public static RewardLog getInstance() {
        return INSTANCE;
    }

    public void log(Object... parts) {
        Log.d("ssp_reward", TextUtils.join(" ", Arrays.asList(parts)));
    }
}

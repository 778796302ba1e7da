package unnamed;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPSdk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

import kotlin.text.StringsKt;

/**
 * 短剧播放视图: the content SDK's player of the drama whose id the creation params give as
 * "dramaId" (a number or its text).
 */
public final class DramaPlayViewFactory extends PlatformViewFactory {

    private final FragmentActivity activity;

    public DramaPlayViewFactory(BinaryMessenger messenger, FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Object value = args instanceof Map ? ((Map<?, ?>) args).get("dramaId") : null;
        Long dramaId = value != null ? StringsKt.toLongOrNull(String.valueOf(value)) : null;
        View view = DPSdk.factory().createDramaDetail(activity, dramaId != null ? dramaId : 0L);
        return () -> view;
    }
}

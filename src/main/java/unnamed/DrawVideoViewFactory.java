/*
 * Creates Flutter platform views that hold the content SDK's vertical video feed. Each view is
 * built with the activity stored at construction, not the context Flutter passes in.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPSdk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Draw 视频流视图: the content SDK's vertical video feed.
 */
public final class DrawVideoViewFactory extends PlatformViewFactory {

    private final FragmentActivity activity;

    public DrawVideoViewFactory(BinaryMessenger messenger, FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        View view = DPSdk.factory().createDraw(activity);
        // The lambda acts as the PlatformView's getView and returns the one view made for this id.
        return () -> view;
    }
}

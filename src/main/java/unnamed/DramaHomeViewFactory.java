/*
 * Creates Flutter platform views that hold the content SDK's drama home. Each view is built with
 * the activity stored at construction, not the context Flutter passes in.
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
 * 短剧首页视图: the content SDK's drama home.
 */
public final class DramaHomeViewFactory extends PlatformViewFactory {

    private final FragmentActivity activity;

    public DramaHomeViewFactory(BinaryMessenger messenger, FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        View view = DPSdk.factory().createDramaHome(activity);
        // The lambda acts as the PlatformView's getView and returns the one view made for this id.
        return () -> view;
    }
}

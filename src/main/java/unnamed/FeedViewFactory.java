package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import com.cssq.ad.SQAdBridge;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import kotlin.Unit;

/**
 * 信息流广告视图: shows a native feed ad through the ad bridge and sends its events to Dart as
 * "onAdEvent" calls on the channel the view was registered with.
 */
public final class FeedViewFactory extends PlatformViewFactory {

    private final PluginDelegate delegate;
    private final MethodChannel channel;

    public FeedViewFactory(BinaryMessenger messenger, PluginDelegate delegate, MethodChannel channel) {
        this.delegate = delegate;
        this.channel = channel;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        FrameLayout container = new FrameLayout(context);
        SQAdBridge bridge = delegate.getAdBridge();
        if (bridge != null) {
            bridge.startFeed(context, container, event -> {
                channel.invokeMethod("onAdEvent", event.getData());
                return Unit.INSTANCE;
            });
        }
        return () -> container;
    }
}

/*
 * Connects the plug-in to the Flutter engine in two stages. Engine attach creates the method and
 * event channels. Activity attach builds a PluginDelegate for that activity, installs it as the
 * handler of both channels and then registers the platform views. Activity detach, including the
 * one before a configuration change, clears both handlers and drops the delegate, and reattach
 * builds a new delegate for the new activity. Engine detach runs activity detach first, so the
 * channels must exist before an activity attaches and must outlive the delegate.
 */
package unnamed;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * 插件入口: the Flutter engine attaches it. On attaching to an Activity it creates the
 * PluginDelegate, which answers the method channel, streams ad events on the event channel and
 * registers the platform views.
 */
public final class SqFlutterPlugin implements FlutterPlugin, ActivityAware {

    /**
     * Flutter matches channels by name, so the Dart side must use these exact strings.
     */
    public static final String METHOD_CHANNEL = "plugins.com.sq.flutter/method";
    public static final String EVENT_CHANNEL = "plugins.com.sq.flutter/event";

    private FlutterPluginBinding binding;
    private MethodChannel methodChannel;
    private EventChannel eventChannel;
    private PluginDelegate delegate;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL);
        eventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_CHANNEL);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Runs before the channels are nulled, because clearing the handlers needs them.
        onDetachedFromActivity();
        this.binding = null;
        methodChannel = null;
        eventChannel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityBinding) {
        delegate = new PluginDelegate(activityBinding.getActivity(), binding, methodChannel);
        methodChannel.setMethodCallHandler(delegate);
        eventChannel.setStreamHandler(delegate);
        delegate.registerPlatformViews();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityBinding) {
        onAttachedToActivity(activityBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        if (delegate != null) {
            methodChannel.setMethodCallHandler(null);
            eventChannel.setStreamHandler(null);
            AdSdkHelper.INSTANCE.cancelTimers();
            delegate = null;
        }
    }
}

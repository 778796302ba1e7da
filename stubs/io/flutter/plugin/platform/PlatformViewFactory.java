// Stand-in for the Flutter engine's PlatformViewFactory: creates a platform view of one view type.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}

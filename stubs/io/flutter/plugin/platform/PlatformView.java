// Stand-in for the Flutter engine's PlatformView: an Android view embedded in the Flutter UI.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();
}

/*
 * Stands in for the Flutter engine: the constructor attaches the plug-in to a DartExecutor and a
 * platform view registry, starts and resumes a FragmentActivity, and subscribes to the event
 * stream. Messages that the plug-in sends back are split by channel, with event-channel payloads
 * going to events and everything else recorded in viewCalls as a "channel method arguments" line.
 * call() sends one method-channel call and pumps the main looper until a reply arrives or 10 s
 * pass.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cssq.ad.SQAdManager;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Flutter engine's part: attaches the plug-in to a FragmentActivity and talks to it as Dart does. */
final class PluginHarness {
    /**
     * Both are sentinels compared by identity, so a real reply that happens to equal these strings
     * is not mistaken for them.
     */
    static final Object NO_REPLY = "(no reply)";
    static final Object NOT_IMPLEMENTED = "(notImplemented)";

    /**
     * Only create() runs here; the constructor starts and resumes the activity after the plug-in
     * has been attached to it.
     */
    final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
    final FragmentActivity activity = controller.get();
    final List<Object> events = new ArrayList<>();
    final List<String> viewCalls = new ArrayList<>();
    final PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();
    final DartExecutor dart = new DartExecutor((channel, message) -> {
        if (SqFlutterPlugin.EVENT_CHANNEL.equals(channel)) {
            // Keeps only the first element of the array that each event message arrives as.
            events.add(((Object[]) message)[0]);
        } else {
            viewCalls.add(channel + " " + ((MethodCall) message).method + " " + ((MethodCall) message).arguments);
        }
    });

    PluginHarness() {
        // The ad manager is a shared singleton, so its config and member flag are reset before
        // each harness attaches the plug-in.
        SQAdManager.INSTANCE.setConfig(null);
        SQAdManager.INSTANCE.setMember(false);
        SqFlutterPlugin plugin = new SqFlutterPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dart, registry));
        plugin.onAttachedToActivity(() -> activity);
        controller.start().resume();
        // Sending "listen" gives the plug-in an event sink before any call that emits events.
        stream("listen");
    }

    void stream(String method) {
        dart.dispatchMessage(SqFlutterPlugin.EVENT_CHANNEL, new MethodCall(method, null), reply -> { });
    }

    /** Sends the call (arguments as key, value, ...) and waits up to 10 s for its reply. */
    Object call(String method, Object... keyValues) throws InterruptedException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys and values alternate, so an odd number of arguments throws
            // ArrayIndexOutOfBoundsException when keyValues[i + 1] is read.
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the reply lambda write a result that the wait loop can see.
        Object[] reply = {NO_REPLY};
        dart.dispatchMessage(SqFlutterPlugin.METHOD_CHANNEL, new MethodCall(method, arguments), r -> reply[0] = r);
        // Idling the main looper on each pass delivers replies posted there, and the 10 ms sleep
        // gives background threads time to post them.
        for (long end = System.currentTimeMillis() + 10_000; reply[0] == NO_REPLY && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null reply becomes NOT_IMPLEMENTED, a reply that never came stays NO_REPLY, and any
        // other reply is unwrapped to the first element of its array.
        return reply[0] == null ? NOT_IMPLEMENTED : reply[0] == NO_REPLY ? NO_REPLY : ((Object[]) reply[0])[0];
    }

    /** The "action" of each event so far. */
    List<Object> actions() {
        List<Object> actions = new ArrayList<>();
        for (Object event : events) {
            // Each event is expected to be a Map, and the list keeps the order in which the events
            // arrived.
            actions.add(((Map<?, ?>) event).get("action"));
        }
        return actions;
    }

    /** A drama catalogue file for the content SDK's init. */
    static String catalogue(TemporaryFolder tmp) throws IOException {
        File file = tmp.newFile();
        // The file holds three dramas, two with "Red" in the title and categories A, B and A,
        // which the search, feed and play tests rely on.
        Files.writeString(file.toPath(), "{\"dramas\":[{\"id\":1,\"title\":\"Red Moon\",\"category\":\"A\",\"total\":10},"
                + "{\"id\":2,\"title\":\"Blue Sea\",\"category\":\"B\",\"total\":20},"
                + "{\"id\":3,\"title\":\"Red River\",\"category\":\"A\",\"total\":30}]}");
        return file.getPath();
    }
}

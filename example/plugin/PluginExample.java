/*
 * Runs the plug-in under Robolectric, with the test acting as the Flutter engine. It attaches the
 * plug-in to a DartExecutor and a view registry, reads method calls from a text file and
 * dispatches each one, then polls the main looper until a reply arrives or ten seconds pass.
 * During that polling it can switch a simulated network back on. After each call it prints the
 * reply and any new AdHelper log lines. The registered view factories are then created, followed
 * by every activity the plug-in started.
 */
package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.SqFlutterPlugin;

/**
 * Plays the Flutter engine's part for the plug-in: attaches it to a FragmentActivity, listens on its
 * event channel, sends each call of the calls file (-Dcalls) on its method channel and prints the
 * reply and the events that arrive, then creates each registered view (drama_play_view with -DdramaId,
 * 201 if not given), prints the activities started and creates each of them in start order, as Android
 * would, printing the events it sends and the text it shows. -Drecords names the report server's
 * record file, which is copied to target/ first; -DnetworkOff=SECONDS keeps the network off for that
 * long at the start. AdHelper's steps are printed after each call.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /**
     * A reply marker that cannot be confused with null, because a null reply means notImplemented.
     */
    private static final Object NO_REPLY = new Object();

    @Test
    public void run() throws Exception {
        // The copy goes to target/, and report.records is pointed at it before the plug-in is
        // created.
        Path records = Paths.get("target", "report-records.json");
        Files.copy(Paths.get(System.getProperty("records", "example/plugin/report-records.json")), records,
                StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("report.records", records.toString());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Prints every message the plug-in sends. A MethodCall shows its method and arguments;
        // anything else is treated as an Object[] and its first element is printed.
        DartExecutor dart = new DartExecutor((channel, message) -> System.out.println("  event on " + channel + ": "
                + (message instanceof MethodCall ? ((MethodCall) message).method + " " + ((MethodCall) message).arguments
                : ((Object[]) message)[0])));
        PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();
        SqFlutterPlugin plugin = new SqFlutterPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dart, registry));
        plugin.onAttachedToActivity(() -> activity);
        // A "listen" call is sent on the event channel before any method call, so events produced
        // by those calls are delivered to the printer above.
        dart.dispatchMessage(SqFlutterPlugin.EVENT_CHANNEL, new MethodCall("listen", null), reply -> { });
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored once the off period ends.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With -DnetworkOff=5, the network comes back 5000 ms from now. The default of 0 puts
        // networkOnAt no later than now, so the network is never switched off.
        long networkOnAt = System.currentTimeMillis() + 1000L * Integer.getInteger("networkOff", 0);
        if (networkOnAt > System.currentTimeMillis()) {
            System.out.println("network off");
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        int printedLogs = 0;

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/plugin/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits at the first run of whitespace. For example, "load {\"id\":3}" becomes method
            // "load" with a map {id=3}, and a line with no JSON sends null arguments.
            String[] parts = line.split("\\s+", 2);
            Object arguments = parts.length > 1 ? toJava(new JSONObject(parts[1])) : null;
            System.out.println(line);
            // A one-element array lets the reply callback write a result that this loop can read.
            Object[] reply = {NO_REPLY};
            // The first reply is stored. Any further reply, or one arriving after the wait below
            // has given up, is printed as late.
            dart.dispatchMessage(SqFlutterPlugin.METHOD_CHANNEL, new MethodCall(parts[0], arguments), r -> {
                if (reply[0] == NO_REPLY) {
                    reply[0] = r;
                } else {
                    System.out.println("  late reply to " + parts[0] + " -> " + (r == null ? "notImplemented" : ((Object[]) r)[0]));
                }
            });
            // Waits at most 10 s. Each pass idles the main looper, then sleeps 20 ms so work on
            // other threads can progress.
            for (long end = System.currentTimeMillis() + 10_000; reply[0] == NO_REPLY && System.currentTimeMillis() < end; ) {
                // An identity check, so the saved network is put back once, on the first pass
                // after networkOnAt.
                if (network != null && System.currentTimeMillis() >= networkOnAt && connectivity.getActiveNetworkInfo() != network) {
                    System.out.println("  network on");
                    shadowOf(connectivity).setActiveNetworkInfo(network);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // printedLogs carries over between calls, so each log item is looked at only once.
            // Only items tagged AdHelperTag are printed.
            for (; printedLogs < logs.size(); printedLogs++) {
                if ("AdHelperTag".equals(logs.get(printedLogs).tag)) {
                    System.out.println("  AdHelper: " + logs.get(printedLogs).msg);
                }
            }
            System.out.println("  -> " + (reply[0] == NO_REPLY ? "(no reply)"
                    : reply[0] == null ? "notImplemented" : ((Object[]) reply[0])[0]));
            // Switching to null once the wait times out means a reply that arrives later for this
            // call takes the late branch above.
            if (reply[0] == NO_REPLY) {
                reply[0] = null;
            }
        }

        int viewId = 0;
        // View ids count up from 0 in the registry's iteration order. Every factory gets the same
        // dramaId parameter.
        for (Map.Entry<String, PlatformViewFactory> entry : registry.getFactories().entrySet()) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("dramaId", Integer.getInteger("dramaId", 201));
            View view = entry.getValue().create(activity, viewId++, params).getView();
            System.out.println("view " + entry.getKey() + ": " + view.getClass().getSimpleName() + " showing " + shownText(view));
        }
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Each intent is put at the front, reversing the order in which they are taken off, so
            // the list is in start order.
            started.add(0, intent);
        }
        for (Intent intent : started) {
            System.out.println("activity started: " + intent.getComponent().getClassName()
                    + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        }
        for (Intent intent : started) {
            // The started class must be on the classpath and be an Activity, or the run stops with
            // an exception.
            Class<? extends Activity> pageClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("page " + pageClass.getSimpleName() + " created");
            Activity page = Robolectric.buildActivity(pageClass, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  showing " + shownText(page.findViewById(android.R.id.content))
                    + (page.isFinishing() ? ", finished" : ""));
        }
    }

    /**
     * Converts recursively: objects become LinkedHashMaps in key order and arrays become lists.
     * JSONObject.NULL becomes null, and every other value passes through unchanged.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * A TextView yields its lines as "[a, b]". A group joins its children's results depth-first,
     * and any other view gives "(nothing)". A group holding an image and a TextView reading "Hi"
     * therefore shows "(nothing)[Hi]".
     */
    private static String shownText(View view) {
        if (view instanceof TextView) {
            return Arrays.toString(((TextView) view).getText().toString().split("\n"));
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return text.length() == 0 ? "(nothing)" : text.toString();
    }
}

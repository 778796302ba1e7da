/*
 * Exercises each plug-in job end to end through PluginHarness, which attaches the plug-in the way
 * the Flutter engine would and sends method-channel calls as Dart does. The harness is a field, so
 * JUnit builds a new one, with a fresh activity and event lists, for each test method. Several
 * tests point the "report.records" system property at a device-records file whose entry for
 * Build.MODEL supplies answers that are checked later. Pages that the plug-in starts are caught
 * from the shadow activity and built by Robolectric so that their views can be inspected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsService;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cssq.ad.SQAdManager;
import com.cssq.ad.util.MMKVUtil;
import com.zero.flutter_gromore_ads.page.AdSplashActivity;
import com.zero.flutter_gromore_ads.page.DrawVideoFullScreenActivity;
import io.flutter.plugin.common.MethodCall;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** One test a job, through the plug-in as its entry class attaches it. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final PluginHarness flutter = new PluginHarness();

    @Test
    public void initAdFillsTheInitConfigAndSplashInitRepliesWithTheServersAnswer() throws Exception {
        File records = tmp.newFile();
        // The entry for this device's model sets businessId to b-7 and ascribe to true, which
        // getBusinessId and isAscribeUser return further down.
        Files.writeString(records.toPath(), "{\"devices\":[{\"model\":\"" + Build.MODEL + "\",\"businessId\":\"b-7\",\"ascribe\":true}]}");
        System.setProperty("report.records", records.getPath());
        // Every argument is a string here; isAgreement arrives as "true" and still turns privacy
        // agreement on.
        assertEquals(true, flutter.call("initAd", "channel", "store_a", "realChannel", "003", "isAgreement", "true", "splashADMap", "{}"));
        assertEquals("003", AppInitConfig.getInstance().getRealChannel());
        assertTrue(AppInitConfig.getInstance().isAgreePrivacy());
        assertEquals(true, flutter.call("isOnlySplashAd"));
        assertEquals(true, flutter.call("initAdForApplication", "accessPem", "pem"));
        // With agreement already given, the splash init replies "startover" straight away.
        assertEquals("startover", flutter.call("initAdForSplash"));
        // The channel argument, not realChannel, ends up as the ad manager's channel.
        assertEquals("store_a", SQAdManager.INSTANCE.getConfig().getChannel());
        assertEquals("b-7", flutter.call("getBusinessId"));
        assertEquals(true, flutter.call("isAscribeUser"));
    }

    @Test
    public void aSplashInitStoppedAtTheAgreementRepliesOnceTheUserAccepts() throws Exception {
        File records = tmp.newFile();
        // This device entry is flagged black, and the splash init below is expected to stop at the
        // agreement check instead of replying.
        Files.writeString(records.toPath(), "{\"devices\":[{\"model\":\"" + Build.MODEL + "\",\"black\":true}]}");
        System.setProperty("report.records", records.getPath());
        flutter.call("initAd", "channel", "store_a", "realChannel", "003", "isAgreement", "false");
        Object[] splash = {null};
        // The call is dispatched directly rather than through call(), which would block for ten
        // seconds waiting for a reply that should not come yet.
        flutter.dart.dispatchMessage(SqFlutterPlugin.METHOD_CHANNEL, new MethodCall("initAdForSplash", null), r -> splash[0] = r);
        // Pumps the main looper until the agreement check logs isAgree:false, or until 10 s pass,
        // so the pending state has been reached before the assertions.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && ShadowLog.getLogsForTag("AdHelperTag").stream().noneMatch(log -> log.msg.equals("isAgree:false")); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(splash[0]);
        // Accepting the agreement answers this call and also completes the pending splash reply
        // with the same value.
        assertEquals("startover", flutter.call("acceptedAgreementForSplash"));
        assertEquals("startover", ((Object[]) splash[0])[0]);
    }

    @Test
    public void acceptingTheAgreementRecordsItAndPassesTheChannelChangeOn() throws Exception {
        flutter.call("initAd", "channel", "store_a", "realChannel", "004", "umKey", "um-key", "isAgreement", "false");
        assertFalse(AppInitConfig.getInstance().isAgreePrivacy());
        // These values are saved before acceptance, which is expected to read the saved channel
        // and apply it to both getVariableChannel and the ad manager config.
        MMKVUtil.INSTANCE.save("isAscribe", "1");
        MMKVUtil.INSTANCE.save("saveChanel", "hw_store");
        assertEquals("startover", flutter.call("acceptedAgreementForSplash"));
        assertTrue(AppInitConfig.getInstance().isAgreePrivacy());
        assertEquals("hw_store", flutter.call("getVariableChannel"));
        assertEquals("hw_store", SQAdManager.INSTANCE.getConfig().getChannel());
        // The umKey given to initAd reaches the analytics service once the agreement is accepted.
        assertEquals("um-key", AnalyticsService.INSTANCE.getAppKey());
    }

    @Test
    public void initVideoRepliesOnceWithTheInitResultAndDramasComeFromTheCatalogue() throws Exception {
        // A missing catalogue file makes init reply false, while the valid file on the next line
        // makes it reply true.
        assertEquals(false, flutter.call("initVideo", "jsonName", tmp.getRoot() + "/missing.json"));
        assertEquals(true, flutter.call("initVideo", "jsonName", PluginHarness.catalogue(tmp)));
        // "red" matches Red Moon and Red River regardless of case, and with count 1 the second
        // page holds only the second match, Red River, with nothing left after it.
        Map<?, ?> page = (Map<?, ?>) flutter.call("searchDrama", "query", "red", "page", 2, "count", 1);
        assertEquals("0", page.get("code"));
        assertEquals("Red River", ((Map<?, ?>) ((List<?>) page.get("list")).get(0)).get("title"));
        assertEquals(false, page.get("hasMore"));
    }

    @Test
    public void rewardVideoSendsItsEventsInOrderAndCountsTowardsTodaysCpm() throws Exception {
        // The daily total is read first so that the check can look at the increase of 50.0 rather
        // than an absolute value.
        double before = (Double) flutter.call("getTodayCpm");
        assertEquals(true, flutter.call("prepareVideo"));
        assertEquals(true, flutter.call("prepareInterstitial"));
        assertEquals(true, flutter.call("showRewardVideoAd", "adUUID", "r1"));
        // The reward ad emits show, reward and close in this order before its call replies.
        assertEquals(List.of("onShow", "onReward", "onClose"), flutter.actions());
        assertEquals(before + 50.0, (Double) flutter.call("getTodayCpm"), 0.001);
        assertEquals(50.0, flutter.call("getTodayLastRewardVideoCpm"));
    }

    @Test
    public void splashAdOpensItsPageWhichShowsTheAdAndSendsItsEvents() throws Exception {
        // The background arrives as the string "#FF0000FF" and is expected to become the colour
        // int 0xFF0000FF on the page's root view.
        flutter.call("showSplashAd", "adUUID", "s1", "backgroundResource", "#FF0000FF", "progressText", "loading");
        Intent intent = shadowOf(flutter.activity).getNextStartedActivity();
        assertEquals(AdSplashActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the page through its lifecycle, and during it the page is expected to show
        // the ad, send its events and finish itself.
        AdSplashActivity page = Robolectric.buildActivity(AdSplashActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF0000FF, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(List.of("onShow", "onClose"), flutter.actions());
        // The first event carries the adUUID that was passed in the call.
        assertEquals("s1", ((Map<?, ?>) flutter.events.get(0)).get("adUUID"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void nativeVideoOpensTheFullScreenDrawFeed() throws Exception {
        // The catalogue has to be loaded first, because the feed page's text lists its dramas,
        // Blue Sea among them.
        flutter.call("initVideo", "jsonName", PluginHarness.catalogue(tmp));
        flutter.call("startNativeVideo");
        Intent intent = shadowOf(flutter.activity).getNextStartedActivity();
        DrawVideoFullScreenActivity page = Robolectric.buildActivity(DrawVideoFullScreenActivity.class, intent).setup().get();
        TextView feed = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(feed.getText().toString().contains("Blue Sea"));
    }

    @Test
    public void platformViewsAreRegisteredAndShowTheirContent() throws Exception {
        flutter.call("initVideo", "jsonName", PluginHarness.catalogue(tmp));
        assertEquals(true, flutter.call("createChannelAndRegisterPlatformView", "channelName", "feed_2"));
        // The registry keeps insertion order, so the new channel name follows the four built-in
        // view types.
        assertEquals(List.of(PluginDelegate.FEED_VIEW_TYPE, PluginDelegate.DRAW_FULL_VIEW_TYPE, PluginDelegate.DRAMA_HOME_VIEW_TYPE,
                PluginDelegate.DRAMA_PLAY_VIEW_TYPE, "feed_2"), new ArrayList<>(flutter.registry.getFactories().keySet()));
        // Creating the view with id 1 is expected to send an onAdEvent with adType feed and action
        // onShow on the feed_2 channel, which viewCalls records.
        flutter.registry.getFactories().get("feed_2").create(flutter.activity, 1, null);
        assertTrue(flutter.viewCalls.get(0).startsWith("feed_2 onAdEvent {adType=feed, action=onShow"));
        TextView play = (TextView) flutter.registry.getFactories().get(PluginDelegate.DRAMA_PLAY_VIEW_TYPE)
                .create(flutter.activity, 2, Map.of("dramaId", "2")).getView();
        assertTrue(play.getText().toString().startsWith("Blue Sea"));
    }

    @Test
    public void backgroundFollowsTheActivity() throws Exception {
        assertEquals(false, flutter.call("isBackground"));
        // Pausing and stopping the activity counts as background, and start brings it back to the
        // foreground.
        flutter.controller.pause().stop();
        assertEquals(true, flutter.call("isBackground"));
        flutter.controller.start();
        assertEquals(false, flutter.call("isBackground"));
    }

    @Test
    public void eventsGoToAnalytics() throws Exception {
        AnalyticsService.INSTANCE.getEvents().clear();
        flutter.call("onEvent", "action", "open");
        // With no action argument, the event is recorded as an empty string.
        flutter.call("onEvent");
        assertEquals(List.of("open", ""), AnalyticsService.INSTANCE.getEvents());
    }
}

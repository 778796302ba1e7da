/*
 * Drives the plug-in through PluginHarness, which stands in for the Flutter side. Each test sends
 * method calls with name and value argument pairs. It then checks the reply, the singletons the
 * calls set (the member flag, the privacy agreement) or the actions that reached the event stream.
 * Within a test, earlier calls such as initVideo, setIsMember or a stream cancel set state that
 * later calls depend on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import com.cssq.ad.SQAdManager;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules the plug-in's jobs rest on: argument parsing, defaults, error replies and the event stream. */
@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {
    /**
     * Holds the catalogue file written by PluginHarness.catalogue, and is the parent folder of the
     * missing config path in the drama test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final PluginHarness flutter = new PluginHarness();

    @Test
    public void onlyIsMemberTextOneMakesAMemberWhoSeesNoAds() throws Exception {
        // With the member flag set to "1", an interstitial request gives a single onError action
        // and no onShow or onClose.
        flutter.call("setIsMember", "isMember", "1");
        flutter.call("showInterstitialAd");
        assertEquals(List.of("onError"), flutter.actions());
        // Only the text "1" sets the flag: "2", "true", any other text and null all clear it.
        for (Object value : Arrays.asList("2", "true", "x", null)) {
            // Resetting to "1" before each value means each check starts from a member, so a value
            // that left the flag unchanged would fail.
            flutter.call("setIsMember", "isMember", "1");
            flutter.call("setIsMember", "isMember", value);
            assertEquals(String.valueOf(value), false, SQAdManager.INSTANCE.isMember());
        }
    }

    @Test
    public void isAgreementTakesOnlyTheExactTextTrue() throws Exception {
        // The expected value is worked out with String.valueOf, so a boolean true counts like the
        // text "true". "TRUE", "1" and null (which gives "null") do not agree to the privacy
        // terms.
        for (Object value : Arrays.asList("true", true, "TRUE", "1", null)) {
            flutter.call("initAd", "isAgreement", value);
            assertEquals(String.valueOf(value), "true".equals(String.valueOf(value)), AppInitConfig.getInstance().isAgreePrivacy());
        }
    }

    @Test
    public void manufacturerMatchesHuaweiVivoXiaomiOppoInThatOrder() throws Exception {
        // Kept so the real manufacturer can be put back once the cases have run.
        String original = Build.MANUFACTURER;
        // Brands are checked in a fixed order, and the first one found wins wherever it appears in
        // the text, ignoring case. "Vivo-Xiaomi" gives 002 and "oppo huawei" gives 004. Unknown or
        // empty text gives 000.
        String[][] cases = {{"HUAWEI", "004"}, {"Vivo-Xiaomi", "002"}, {"xiaomi oppo", "003"}, {"OPPO", "001"},
                {"oppo huawei", "004"}, {"samsung", "000"}, {"", "000"}};
        for (String[] c : cases) {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", c[0]);
            assertEquals(c[0], c[1], flutter.call("getRealChannel"));
        }
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", original);
    }

    @Test
    public void dramaRequestsDefaultsIdParsingAndErrorReplies() throws Exception {
        // A config path that does not exist makes the content SDK's init fail, so drama requests
        // answer code -1.
        flutter.call("initVideo", "jsonName", tmp.getRoot() + "/missing.json");
        assertEquals(Map.of("code", "-1", "msg", "DPSdk未初始化"), flutter.call("requestAllDrama"));
        flutter.call("initVideo", "jsonName", PluginHarness.catalogue(tmp));
        Map<?, ?> all = (Map<?, ?>) flutter.call("requestAllDrama");
        // With no page argument the request asks for page 1, and the 3-entry catalogue fits on it.
        assertEquals(1, all.get("page"));
        assertEquals(3, ((List<?>) all.get("list")).size());
        // "x" is not a number and is dropped. The remaining ids keep their order, so drama 3 comes
        // first and 2 dramas are returned.
        Map<?, ?> byIds = (Map<?, ?>) flutter.call("requestDrama", "dramaIds", List.of("3", "x", "1"));
        assertEquals("Red River", ((Map<?, ?>) ((List<?>) byIds.get("list")).get(0)).get("title"));
        assertEquals(2, ((List<?>) byIds.get("list")).size());
        // With no dramaIds the list is empty, which gives the invalid-parameters code -3.
        assertEquals("-3", ((Map<?, ?>) flutter.call("requestDrama")).get("code"));
        // Search is fuzzy by default and ignores case, so "RED" matches two titles.
        assertEquals(2, ((List<?>) ((Map<?, ?>) flutter.call("searchDrama", "query", "RED")).get("list")).size());
        // An exact search needs a whole title, and no title is "red moon".
        assertTrue(((List<?>) ((Map<?, ?>) flutter.call("searchDrama", "query", "red moon", "isFuzzy", false)).get("list")).isEmpty());
        // Page 0 is below the first page and is refused with -3.
        assertEquals("-3", ((Map<?, ?>) flutter.call("requestDramaByCategory", "category", "A", "page", 0)).get("code"));
    }

    @Test
    public void eventsStopAfterCancelAndResumeOnListen() throws Exception {
        // After a cancel, ad callbacks still run but nothing reaches the event list. A later
        // listen brings the actions back in callback order.
        flutter.stream("cancel");
        flutter.call("showInterstitialAd");
        assertTrue(flutter.events.isEmpty());
        flutter.stream("listen");
        flutter.call("showInterstitialAd");
        assertEquals(List.of("onShow", "onClose"), flutter.actions());
    }

    @Test
    public void unknownAndMissingMethodsAreNotImplemented() throws Exception {
        // Both an unknown method name and a null one get the not-implemented reply.
        assertEquals(PluginHarness.NOT_IMPLEMENTED, flutter.call("noSuchMethod"));
        assertEquals(PluginHarness.NOT_IMPLEMENTED, flutter.call(null));
    }
}

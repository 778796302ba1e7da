/*
 * Runs AdHelper.startInit against a device record file that each case writes and names in the
 * system property "report.records". It checks which AdInitCallback steps arrive and in what order,
 * whether SQAdManager got a config and with which black flag, and the AdUserInfo business id.
 * Callbacks append to a shared list that await() polls while idling the main looper, so steps
 * posted to the main thread get delivered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import com.cssq.ad.SQAdManager;
import com.cssq.ad.util.MMKVUtil;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Copy-on-write because callbacks may add steps from other threads while await() reads the
     * list.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();
    private final AdInitCallback callback = new AdInitCallback() {
        @Override public void onInitSuccess() { steps.add("success"); }
        @Override public void onChannelChanged(String channel) { steps.add("channel:" + channel); }
        @Override public void onAdSdkReady() { steps.add("adSdk"); }
        @Override public void onInitComplete() { steps.add("complete"); }
        @Override public void onUmengReady() { steps.add("umeng"); }
        @Override public void onNeedAgreePrivacy() { steps.add("agree?"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MMKV must be initialized before any code in the test reads or writes it.
        MMKV.initialize(app, MMKVLogLevel.LevelError);
        AppInitConfig config = AppInitConfig.getInstance();
        config.setChannel("ch");
        config.setRealChannel("000");
        config.setUmKey("um-key");
        // Clears the ad config so that a config present after a run shows the run created it.
        SQAdManager.INSTANCE.setConfig(null);
    }

    /** A fresh store and a record file holding this device (found by its model) with the given fields. */
    private void device(String fields) throws Exception {
        app.getSharedPreferences("mmkv", Context.MODE_PRIVATE).edit().clear().commit();
        steps.clear();
        File file = tmp.newFile();
        // The model must equal Build.MODEL so the record matches this device. The fields start
        // with a comma, so ",\"black\":true" gives {"devices":[{"model":"…","black":true}]}.
        Files.writeString(file.toPath(), "{\"devices\":[{\"model\":\"" + Build.MODEL + "\"" + fields + "}]}");
        System.setProperty("report.records", file.getPath());
    }

    private void await(String step, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!steps.contains(step)) {
            // Fails with the steps collected so far once the time is up; until then it idles the
            // main looper and polls every 20 ms.
            if (System.currentTimeMillis() > end) fail("no " + step + " in " + steps);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theServerAnswerAndTheAgreementPickTheBranch() throws Exception {
        // Black with agreement runs the ad SDK. Black plus ascribe without agreement only asks for
        // agreement. Ascribe alone runs the ad SDK without agreement. An empty record completes
        // without ads when agreed and asks for agreement otherwise.
        String[][] cases = {
            // record fields, agreed, steps
            {",\"black\":true", "true", "[adSdk, umeng, complete]"},
            {",\"black\":true,\"ascribe\":true", "false", "[agree?]"},
            {",\"ascribe\":true", "false", "[adSdk, umeng, complete]"},
            {"", "true", "[complete]"},  // waits for the OAID and getBlackId, then stays without ads
            {"", "false", "[agree?]"},
        };
        for (String[] c : cases) {
            device(c[0]);
            AppInitConfig.getInstance().setAgreePrivacy(Boolean.parseBoolean(c[1]));
            // Reset for each case, since the previous case may have set a config.
            SQAdManager.INSTANCE.setConfig(null);
            new AdHelper().startInit(app, "pem", "ch", callback);
            // The last expected step is either complete or the agreement request.
            await(c[2].contains("complete") ? "complete" : "agree?", 5000);
            assertEquals(c[0] + " agreed=" + c[1], c[2], steps.toString());
            assertEquals(c[2].contains("adSdk"), SQAdManager.INSTANCE.getConfig() != null);
            // The config's black flag must mirror the record's.
            if (c[2].contains("adSdk")) assertEquals(c[0].contains("black"), SQAdManager.INSTANCE.getConfig().getBlack());
            // Every case ends with a 36-character business id.
            assertEquals(36, AdUserInfo.INSTANCE.getBusinessId().length());
        }
    }

    @Test
    public void aFailedConfigRequestEndsTheWaitToo() throws Exception {
        device("");
        // A missing record file makes the config request fail, yet the agreement request still
        // arrives and the business id stays empty.
        System.setProperty("report.records", new File(tmp.getRoot(), "missing.json").getPath());
        AppInitConfig.getInstance().setAgreePrivacy(false);
        new AdHelper().startInit(app, "pem", "ch", callback);
        await("agree?", 5000);
        assertEquals("", AdUserInfo.INSTANCE.getBusinessId());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void waitsForTheNetworkThenGoesOn() throws Exception {
        device(",\"ascribe\":true");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network nothing happens within 500 ms; setting a connected Wi-Fi network
        // then lets the init finish by itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        new AdHelper().startInit(app, "pem", "ch", callback);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", steps.toString());
        assertEquals("", AdUserInfo.INSTANCE.getBusinessId());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        await("complete", 5000);
        assertEquals("[adSdk, umeng, complete]", steps.toString());
    }

    @Test
    public void withoutAnOaidAnswerTheWaitEndsAfterFiveSecondsAndALaterBlackListingInitialises() throws Exception {
        device("");
        // Stores isBlack "1" and then calls the private pollOaidTimeout by reflection. The steps
        // must not arrive before about 5 s (4900 ms leaves 100 ms of slack), and the 8000 ms wait
        // leaves room past that.
        MMKVUtil.INSTANCE.save("isBlack", "1");
        Method poll = AdHelper.class.getDeclaredMethod("pollOaidTimeout", Application.class, AdInitCallback.class);
        poll.setAccessible(true);
        long start = System.currentTimeMillis();
        poll.invoke(new AdHelper(), app, callback);
        await("complete", 8000);
        assertTrue(System.currentTimeMillis() - start >= 4900);
        assertEquals("[adSdk, umeng, complete]", steps.toString());
    }

    @Test
    public void resolveReferrerChannelDecodesTheMarketReferrerTwice() throws Exception {
        device("");
        // Registers MarketProvider under the market's authority. An empty referrer and a
        // twice-encoded non-JSON referrer both resolve to null.
        Robolectric.buildContentProvider(MarketProvider.class).create("com.huawei.appmarket.commondata");
        AdHelper helper = new AdHelper();
        for (String bad : Arrays.asList("", twiceEncoded("not json"))) {
            MarketProvider.referrer = bad;
            assertNull(helper.resolveReferrerChannel(app, app.getPackageName()));
        }
        // The space and the ampersand show that both decodes happen: "hw ads&1" encodes once to
        // "hw+ads%261" and twice to "hw%2Bads%25261".
        MarketProvider.referrer = twiceEncoded("{\"channelId\":\"hw ads&1\"}");
        assertEquals("hw ads&1", helper.resolveReferrerChannel(app, app.getPackageName()));
        // A later empty referrer still yields the channel resolved before.
        MarketProvider.referrer = "";
        assertEquals("hw ads&1", helper.resolveReferrerChannel(app, app.getPackageName()));
    }

    private static String twiceEncoded(String s) throws Exception {
        return URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8");
    }

    /** The app market's referrer provider: the referrer is column 5 of the package's row. */
    public static class MarketProvider extends ContentProvider {
        /**
         * Static so the test can set the referrer before each query.
         */
        static String referrer;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"a", "b", "c", "d", "e", "referrer"});
            // The first column echoes selectionArgs[0], so the query needs at least one selection
            // argument.
            cursor.addRow(new Object[] {selectionArgs[0], 0, 0, 0, 0, referrer});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}

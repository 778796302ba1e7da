/*
 * Checks how AdOrder.parse reads an order JSON for each slot type. The checks cover which creative
 * URL, material type and video flag it picks, click and download types, button titles, impression
 * and skip times, tracking URLs and tunnel data, and the once-only sent marks and stat extras.
 * Orders are written with single quotes and turned into JSON by parse().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdOrderTest {

    /** Parses one order, written with ' for ", for a slot of the given type. */
    private static AdOrder parse(AdType type, String json) throws Exception {
        AdOrder order = new AdOrder(0, new AdGroup("req", "zone", new AdSlot(type)), true, null);
        // Every ' becomes ", so the test JSON cannot hold an apostrophe inside a value.
        order.parse(new JSONObject(json.replace('\'', '"')));
        return order;
    }

    private static void assertCreative(AdOrder order, String url, int materialType, boolean video) {
        // The order item id names the failing row in each message.
        assertEquals(order.getOrderItemId(), url, order.getCreativeUrl());
        assertEquals(order.getOrderItemId(), materialType, order.getMaterialType());
        assertEquals(order.getOrderItemId(), video, order.hasVideo);
    }

    @Test
    public void templateAndRenderTypePickTheCreativeUrl() throws Exception {
        // Read relative to the working directory, so the test needs example/sdk/orders.json there.
        // The file maps each slot type name to an array of orders, and rows are found by
        // creativeId.
        JSONObject file = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("example/sdk/orders.json")), "UTF-8"));
        String[][] expected = {
                {"SPLASH", "splash-image", "https://img.example.com/splash_1080x1920.png", "2"},
                {"SPLASH", "splash-video", "https://v.example.com/splash.mp4", "3"},
                {"UNKNOW", "flow", "https://img.example.com/flow_1280x720.png", "2"},
                {"UNKNOW", "pause-image", "https://img.example.com/pause_720x1280.png", "0"},
                {"UNKNOW", "pause-video", "https://v.example.com/pause.mp4", "3"},
                {"UNKNOW", "pause-html", "https://h5.example.com/pause.html", "0"},
                {"UNKNOW", "banner", "https://img.example.com/banner_1080x540.png", "5"},
                {"UNKNOW", "focus", "https://img.example.com/focus_1080x608.png", "0"},
                {"ROLL", "roll", "https://v.example.com/roll_400.mp4", "1"},
                {"REWARD", "reward", "https://v.example.com/reward.mp4", "1"}};
        for (String[] row : expected) {
            JSONArray orders = file.getJSONArray(row[0]);
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("creativeId").equals(row[1])) {
                    AdOrder order = parse(AdType.valueOf(row[0]), orders.getJSONObject(i).toString());
                    assertCreative(order, row[2], Integer.parseInt(row[3]), row[2].contains("/v."));
                    // Every listed order must parse with an empty invalid reason.
                    assertEquals("", order.getInvalidReason());
                }
            }
        }
        // a video's cover is the creative's background; a roll plays its H.265 file when it has one
        AdOrder roll = parse(AdType.ROLL, "{'templateType':'roll','creativeObject':{'m400Url':'a.mp4','gH265':'b.mp4','background':'c.png'}}");
        assertEquals("c.png", roll.getCoverUrl());
        assertEquals("b.mp4", roll.getVideoUrl());
        // a reward slot knows only the roll template; a splash image needs its render type
        assertEquals("no_url", parse(AdType.REWARD, "{'templateType':'banner_pic','creativeObject':{'url':'a.png'}}").getInvalidReason());
        assertEquals("no_url", parse(AdType.SPLASH, "{'creativeObject':{'portraitUrl':'a.png'}}").getInvalidReason());
    }

    @Test
    public void orderWithoutUrlStopsAndThirdPartyOrderWithoutCreativeParses() throws Exception {
        // The first order lacks orderItemType: without a creative URL it gets "no_url", and its
        // dspName is not kept.
        AdOrder own = parse(AdType.UNKNOW, "{'templateType':'banner_pic','dspName':'d','creativeObject':{'title':'t'}}");
        assertEquals("no_url", own.getInvalidReason());
        assertNull(own.getDspName());

        // With orderItemType 4 the same missing creative is accepted, dspName is kept and the text
        // fields default to empty strings.
        AdOrder thirdParty = parse(AdType.UNKNOW, "{'orderItemType':4,'dspName':'d','clickThroughType':'0'}");
        assertEquals("", thirdParty.getInvalidReason());
        assertEquals("d", thirdParty.getDspName());
        assertEquals("", thirdParty.getAppName());
        assertEquals("", thirdParty.getSubtitle());
        assertEquals(DownloadType.DEFAULT, thirdParty.getClickType());
    }

    @Test
    public void clickThroughTypeMapsToDownloadType() throws Exception {
        // Pairs of clickThroughType and expected DownloadType; "3" gives UNKNOWN.
        String[][] cases = {{"0", "DEFAULT"}, {"1", "DEFAULT"}, {"11", "DIRECT_DOWNLOAD"}, {"14", "DEEPLINK"},
                {"67", "REGISTRATION"}, {"3", "UNKNOWN"}};
        for (String[] c : cases) {
            AdOrder order = parse(AdType.UNKNOW, "{'templateType':'banner_pic','clickThroughType':'" + c[0]
                    + "','clickThroughUrl':'u','creativeObject':{'url':'a.png'}}");
            assertEquals(c[0], DownloadType.valueOf(c[1]), order.getClickType());
        }
        // an own landing-page order without a landing page is not clickable, unless it is html
        assertEquals(DownloadType.UNKNOWN, parse(AdType.UNKNOW,
                "{'templateType':'banner_pic','creativeObject':{'url':'a.png'}}").getClickType());
        assertEquals(DownloadType.DEFAULT, parse(AdType.UNKNOW,
                "{'templateType':'common_pause','creativeObject':{'renderType':'html','url':'a.html'}}").getClickType());
    }

    @Test
    public void buttonTitleFollowsClickType() throws Exception {
        // Left open so each case adds its fields and closes with "}}". Type 14 ignores buttonTitle
        // in favour of a title ending in the app name. Type 11 uses buttonTitle or, without it, a
        // default, and type 0 gets a different default.
        String creative = "'creativeObject':{'url':'a.png','apkName':'x.apk','appName':'App'";
        assertEquals("\u53bbApp", parse(AdType.UNKNOW, "{'templateType':'banner_pic','clickThroughType':'14'," + creative + ",'buttonTitle':'b'}}").getButtonTitle());
        assertEquals("b", parse(AdType.UNKNOW, "{'templateType':'banner_pic','clickThroughType':'11'," + creative + ",'buttonTitle':'b'}}").getButtonTitle());
        assertEquals("\u7acb\u5373\u4e0b\u8f7d", parse(AdType.UNKNOW, "{'templateType':'banner_pic','clickThroughType':'11'," + creative + "}}").getButtonTitle());
        assertEquals("\u4e86\u89e3\u8be6\u60c5", parse(AdType.UNKNOW, "{'templateType':'banner_pic','clickThroughType':'0'," + creative + "}}").getButtonTitle());
    }

    @Test
    public void impressionTimeInSecondsPercentOrBillingPoint() throws Exception {
        String banner = "'templateType':'banner_pic','creativeObject':{'url':'a.png'}";
        // '3' means 3 s, which is 3000 ms; '50%' takes half of the 10 s duration, which is 5000
        // ms.
        assertEquals(3000, parse(AdType.UNKNOW, "{" + banner + ",'impressionTime':'3'}").getImpressionTime());
        assertEquals(5000, parse(AdType.UNKNOW, "{" + banner + ",'duration':10,'impressionTime':'50%'}").getImpressionTime());
        // Without impressionTime the billing point applies: ap 2 gives 2000 ms before any show,
        // and after one incrementShowCount the value follows cp 1, giving 1000 ms.
        AdOrder billed = parse(AdType.UNKNOW, "{" + banner + ",'billingPoint':{'ap':2,'cp':1}}");
        assertEquals(2000, billed.getImpressionTime());
        billed.incrementShowCount();
        assertEquals(1000, billed.getImpressionTime());
        // a roll slot has no billing-point fallback
        assertEquals(-1, parse(AdType.ROLL, "{'templateType':'roll','creativeObject':{'m400Url':'a.mp4'}}").getImpressionTime());
    }

    @Test
    public void skipTimeDefaultsDifferForRewardAndOtherSlots() throws Exception {
        String roll = "'templateType':'roll','creativeObject':{'m400Url':'a.mp4'}";
        // A reward slot without skipTime gets -1000, and a skipTime of 15 becomes 15000. A roll
        // slot gets 5000 both when skipTime is missing and when it is negative.
        assertEquals(-1000, parse(AdType.REWARD, "{" + roll + "}").getSkipTime());
        assertEquals(15000, parse(AdType.REWARD, "{" + roll + ",'skipTime':15}").getSkipTime());
        assertEquals(5000, parse(AdType.ROLL, "{" + roll + "}").getSkipTime());
        assertEquals(5000, parse(AdType.ROLL, "{" + roll + ",'skipTime':-3}").getSkipTime());
    }

    @Test
    public void trackersReturnTheOrdersUrlsPerEvent() throws Exception {
        AdOrder order = parse(AdType.UNKNOW, "{'templateType':'banner_pic','creativeObject':{'url':'a.png'},"
                + "'iqiyiTracking':{'cupidTracking':{'impression':['i1','i2'],'download':'d1'},'adxTracking':{}},"
                + "'thirdPartyTracking':{'impression':'t1'}}");
        // Arrays and single strings both come back as lists, so 'd1' becomes ["d1"]; the name
        // "thirdParty" reaches thirdPartyTracking.
        assertEquals(Arrays.asList("i1", "i2"), order.getTrackingUrls("cupidTracking", TrackingEvent.TRACKING_IMPRESSION));
        assertEquals(Arrays.asList("t1"), order.getTrackingUrls("thirdParty", TrackingEvent.TRACKING_IMPRESSION));
        assertNull(order.getTrackingUrls("cupidTracking", TrackingEvent.TRACKING_START));
        // adxTracking is empty, so TrackerFactory.create makes no tracker for it and the lookup
        // gives null.
        assertNull(order.getTrackingUrls("adxTracking", TrackingEvent.TRACKING_IMPRESSION));
        JSONObject tunnel = order.buildTrackingUrls(TrackingEvent.TRACKING_DOWNLOAD);
        // Tunnel URLs hold only the trackers that have URLs for the event, keyed by tracker name.
        assertEquals("{\"cupidTracking\":[\"d1\"]}", tunnel.toString());
    }

    @Test
    public void tunnelDataForMiniDramaAndDownloadOrders() throws Exception {
        AdOrder drama = parse(AdType.UNKNOW, "{'templateType':'banner_pic','creativeObject':{'url':'a.png'},'isMiniDrama':2,"
                + "'impressionId':'imp','albumId':'al','tvId':'tv','iqiyiTracking':{'cupidTracking':{'conversion':'c1'}}}");
        JSONObject data = new JSONObject(drama.getAdTunnelData());
        // For isMiniDrama 2, impression_id comes from impressionId, and album_id takes the tvId
        // value rather than albumId.
        assertEquals("imp", data.getString("impression_id"));
        assertEquals("tv", data.getString("album_id"));
        assertEquals("c1", data.getJSONObject("conversion").getJSONArray("cupidTracking").getString(0));
        assertFalse(data.has("downloadToolType"));

        AdOrder download = parse(AdType.UNKNOW, "{'templateType':'banner_pic','creativeObject':{'url':'a.png'},"
                + "'downloadToolType':1,'downloadPackageName':'com.x','trackingExtInfo':'k=v',"
                + "'iqiyiTracking':{'cupidTracking':{'installed':'n1'}}}");
        download.setFeInrc(3);
        data = new JSONObject(download.getAdTunnelData());
        // trackingExtInfo gains a trailing ';' and fe_inrc is stored as the string "3" under
        // extraJson. The download object is present but empty, since this order has no download
        // URLs.
        assertEquals("k=v;", data.getString("trackingExtInfo"));
        assertEquals(1, data.getInt("downloadToolType"));
        assertEquals("com.x", data.getString("downloadPackageName"));
        assertEquals("3", data.getJSONObject("extraJson").getString("fe_inrc"));
        assertEquals("n1", data.getJSONObject("installed").getJSONArray("cupidTracking").getString(0));
        assertEquals(0, data.getJSONObject("download").length());
        // This download order carries no impression_id.
        assertFalse(data.has("impression_id"));
    }

    @Test
    public void sentMarksAreTrueOnlyOnce() throws Exception {
        AdOrder order = parse(AdType.UNKNOW, "{'templateType':'banner_pic','creativeObject':{'url':'a.png'}}");
        // Each mark is true only on its first call. ST_CLICK uses bit 0 of the stat bits, and
        // TRACKING_IMPRESSION uses mask 1 << 1 = 2 of the tracking bits, which isImpressionSent
        // then reports.
        assertTrue(order.markStatSent(StatType.ST_CLICK));
        assertFalse(order.markStatSent(StatType.ST_CLICK));
        assertTrue(order.markStatSent(StatType.ST_VIDEO_PLAY_DURATION));
        assertFalse(order.isImpressionSent());
        assertTrue(order.markTrackingSent(TrackingEvent.TRACKING_IMPRESSION));
        assertFalse(order.markTrackingSent(TrackingEvent.TRACKING_IMPRESSION));
        assertTrue(order.isImpressionSent());
        assertTrue(order.markTrackingSent(TrackingEvent.TRACKING_START));
        // resetStatBits clears the stat marks, so ST_CLICK can be marked again.
        order.resetStatBits();
        assertTrue(order.markStatSent(StatType.ST_CLICK));
    }

    @Test
    public void statExtraCarriesClickAreaAndPlayCounter() throws Exception {
        AdOrder order = parse(AdType.UNKNOW, "{'templateType':'banner_pic','creativeObject':{'url':'a.png'}}");
        assertEquals("", order.buildStatExtra(StatType.ST_CLICK));
        // A set click area adds "cla:<value>;" to the click extra. The play-duration extra carries
        // only "pg:4;" from the play counter, without the click area.
        order.putExtra(ExtraKey.KEY_CLICK_AREA, ClickArea.BUTTON);
        assertEquals("cla:" + ClickArea.BUTTON.getValue() + ";", order.buildStatExtra(StatType.ST_CLICK));
        order.setPlayCounter(4);
        assertEquals("pg:4;", order.buildStatExtra(StatType.ST_VIDEO_PLAY_DURATION));
    }
}

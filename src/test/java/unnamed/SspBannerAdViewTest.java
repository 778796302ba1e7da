/*
 * Checks how the banner ad view behaves for each banner style. It covers which child views a style
 * lays out or hides, which click areas its clickable views report, and how a third-party order and
 * the dislike dialog change what gets reported. It also checks how download state shows on the
 * button. bind builds an order from the ORDER template and binds it, and every click the view
 * reports lands in events through listener. The last test runs a real download from a local file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.component.button.DownloadButtonView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SspBannerAdViewTest {
    /**
     * Only orderItemType varies: bind fills the %d, with 0 for the usual order and 4 in the
     * third-party test. The single quotes parse because org.json's reader accepts them.
     */
    static final String ORDER = "{'orderItemType':%d,'templateType':'banner_pic','creativeType':'image_text','clickThroughType':'11',"
            + "'clickThroughUrl':'','needShowAppInfo':1,'adExtras':{'appInfo':{'developer':'Dev'}},"
            + "'creativeObject':{'renderType':'image','url':'x','title':'T','subtitle':'S','appIcon':'i'}}";

    /**
     * setup runs the activity through create, start and resume. Its files directory is where the
     * download test expects the APK.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<AdClickEvent> events = new ArrayList<>();
    final AdEventListener listener = new AdEventListener() {
        @Override
        public void onIndexChanged(int index) {
        }

        @Override
        public void onAdEvent(AdClickEvent event) {
            events.add(event);
        }
    };

    SspBannerAdView bind(QyBannerStyle style, int orderItemType) throws Exception {
        AdOrder order = new AdOrder(0, new AdGroup("r", "z", new AdSlot(AdType.UNKNOW)), true, new int[0]);
        order.parse(new JSONObject(String.format(ORDER, orderItemType)));
        SspBannerAdView banner = new SspBannerAdView(activity);
        banner.setCallback(listener);
        banner.bindAd(order, false, style);
        return banner;
    }

    /**
     * Joins each child's resource entry name, adding "-" when the child is GONE. For example, "Ic
     * rc Hc Kc-" means four children with the last one hidden.
     */
    static String layout(ViewGroup banner) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            ids.append(child.getResources().getResourceEntryName(child.getId())).append(child.getVisibility() == View.GONE ? "- " : " ");
        }
        return ids.toString().trim();
    }

    @Test
    public void eachStyleHoldsItsViewsAndReportsItsClickAreas() throws Exception {
        // Rows are looked up by style.ordinal(), so they must follow the order of
        // QyBannerStyle.values(), one row per style.
        String[][] expected = {
                {"Ic rc Hc Kc-", "GRAPHIC"},
                {"Ic Nc rc Hc Kc-", "GRAPHIC"},
                {"Ic Tc Oc- Nc Mc Hc Kc", "GRAPHIC DIRECT_ACTION_BTN"},
                {"Lc Nc Ic Tc sc Mc Hc Kc", "GRAPHIC DIRECT_ACTION_BTN"},
                {"Ic Kc Nc rc Hc", "GRAPHIC BUTTON"},
                {"Ic Nc sc Tc Kc", "GRAPHIC DIRECT_ACTION_BTN"}};
        for (QyBannerStyle style : QyBannerStyle.values()) {
            SspBannerAdView banner = bind(style, 0);
            // listener is shared by all styles, so the list is cleared to keep only this style's
            // clicks.
            events.clear();
            // A view whose click reports nothing adds no area, so the area string can list fewer
            // entries than there are clickable views.
            for (View view : banner.getAllClickableViews()) {
                view.performClick();
            }
            StringBuilder areas = new StringBuilder();
            for (AdClickEvent event : events) {
                areas.append(event.clickArea).append(' ');
            }
            assertEquals(style.name(), expected[style.ordinal()][0], layout(banner));
            assertEquals(style.name(), expected[style.ordinal()][1], areas.toString().trim());
        }
    }

    @Test
    public void thirdPartyOrderLeavesClicksToItsSdk() throws Exception {
        // An orderItemType of 4 makes the view leave click reporting to the other SDK, so neither
        // click produces an event.
        SspBannerAdView banner = bind(QyBannerStyle.QYBANNER_LEFTOUT, 4);
        banner.performClick();
        banner.downloadButton.performClick();
        assertTrue(events.isEmpty());
        assertEquals(4, banner.getAllClickableViews().size()); // banner, image, placeholder, button
    }

    @Test
    public void pickingADislikeReasonReportsNegative() throws Exception {
        SspBannerAdView banner = bind(QyBannerStyle.QYBANNER_DEFAULT, 0);
        // The dislike button only opens the dialog. Clicking the second child of the dialog's
        // first content child is what reports NEGATIVE.
        banner.dislikeButton.performClick();
        assertTrue(events.isEmpty());
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(ClickArea.NEGATIVE, events.get(0).clickArea);
    }

    @Test
    public void downloadStateShowsProgressOnTheButtonAndInClicks() throws Exception {
        SspBannerAdView banner = bind(QyBannerStyle.QYBANNER_LEFTIN, 0);
        assertEquals("立即下载", banner.downloadButton.getText().toString());
        // While downloading, the button text is the progress, and a click carries the same 42 as
        // downloadProgress.
        banner.setDownloadState(DirectDownloadTask.STATE_DOWNLOADING, 42);
        assertEquals("42%", banner.downloadButton.getText().toString());
        banner.downloadButton.performClick();
        assertEquals(42, events.get(0).downloadProgress);
        // State 0 puts the button back to its default download text.
        banner.setDownloadState(0, 0);
        assertEquals("立即下载", banner.downloadButton.getText().toString());
    }

    @Test
    public void downloadTaskDownloadsAndANewButtonShowsTheSameDownload() throws Exception {
        // A 100000-byte file of zeros, read through its file: URI, serves as the download source.
        File apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), new byte[100000]);
        String url = apk.toURI().toString();
        DownloadButtonView first = new DownloadButtonView(activity);
        DirectDownloadTask task = new DirectDownloadTask(first, null);
        task.setDownloadInfo(url, "app");
        task.start();
        // Polls at most 100 times at 20 ms each, about 2 s. Each pass idles the main looper so
        // that state updates posted from the download run.
        for (int i = 0; i < 100 && first.getDownloadState() == DirectDownloadTask.STATE_DOWNLOADING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DirectDownloadTask.STATE_FINISHED, first.getDownloadState());
        // The download is saved in the files directory as the given name plus ".apk", at full
        // length.
        assertEquals(100000, new File(activity.getFilesDir(), "app.apk").length());
        DownloadButtonView second = new DownloadButtonView(activity);
        // A second task is given the same URL and name but is never started. Its fresh button
        // still shows the install text because it finds the finished file.
        new DirectDownloadTask(second, null).setDownloadInfo(url, "app");
        assertEquals("立即安装", second.getText().toString());
    }
}

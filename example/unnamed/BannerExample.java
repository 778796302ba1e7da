/*
 * Shows how the SDK's banner renders and responds to taps, using orders read from a JSON file. An
 * order file is either a single order or a map from slot type name to an array of orders; each
 * order becomes an AdOrder. For every order and every chosen style, show() binds a fresh
 * SspBannerAdView into the one shared activity and measures and lays it out by hand. It then saves
 * a PNG, lists the banner's direct children and taps the banner, its download button and its
 * dislike button. An AdEventListener prints whatever those taps deliver, and idle() advances the
 * main looper after each step.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvabex.sspsdk.QyBannerStyle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK banner example: parses an order file through AdOrder, prints what the banner reads, binds a
 * SspBannerAdView in each style asked for, saves a PNG of it, prints its views, then clicks the banner,
 * its download button and its dislike button and prints the events its listener gets.
 * Inputs: -Dorder=FILE (one order, or {"SLOT TYPE": [orders]}), -Dstyle=NAME or all, -Dwidth=DP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class BannerExample {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("order", "example/sdk/banner-order.json");
        String style = System.getProperty("style", "all");
        int width = Integer.parseInt(System.getProperty("width", "360"));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        List<AdOrder> orders = new ArrayList<>();
        // Either of these keys marks the file as a single order, which is given AdType.UNKNOW and
        // index 0. Otherwise each key must be an AdType name, and orders are indexed from 0 within
        // their slot.
        if (json.has("creativeObject") || json.has("orderItemId")) {
            orders.add(parse(json, AdType.UNKNOW, 0));
        } else {
            for (Iterator<String> slots = json.keys(); slots.hasNext(); ) {
                String slot = slots.next();
                JSONArray array = json.getJSONArray(slot);
                for (int i = 0; i < array.length(); i++) {
                    orders.add(parse(array.getJSONObject(i), AdType.valueOf(slot), i));
                }
            }
        }
        // "all" selects every style. Any other name has to match a QyBannerStyle constant exactly,
        // or valueOf throws.
        QyBannerStyle[] styles = "all".equals(style) ? QyBannerStyle.values() : new QyBannerStyle[]{QyBannerStyle.valueOf(style)};
        // One activity is reused for every order and style; each setContentView replaces the
        // previous banner.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (AdOrder order : orders) {
            print(order);
            for (QyBannerStyle bannerStyle : styles) {
                show(activity, order, bannerStyle, width);
            }
        }
    }

    static AdOrder parse(JSONObject json, AdType slot, int index) {
        // The group names are fixed labels, and the empty int array is passed as it stands.
        AdOrder order = new AdOrder(index, new AdGroup("example", "banner", new AdSlot(slot)), true, new int[0]);
        order.parse(json);
        return order;
    }

    static void print(AdOrder order) {
        System.out.println("order " + order.getOrderItemId() + " (slot " + order.getAdType() + ", template " + order.getTemplateType()
                + ", creativeType " + order.getCreativeType() + ", renderType " + order.getRenderType() + ")");
        System.out.println("  url " + order.getCreativeUrl() + " | material " + order.getMaterialType() + " | click " + order.getClickType()
                + " " + order.getClickThroughUrl() + " | invalid reason '" + order.getInvalidReason() + "' | third party " + order.isThirdPartyAd());
        System.out.println("  image " + order.getCoverUrl() + " | title '" + order.getCreativeObject().optString("title") + "' | subtitle '"
                + order.getSubtitle() + "' | button '" + order.getButtonTitle() + "' | icon " + order.getAppIcon()
                + " | dsp '" + order.getDspName() + "' | app info " + (order.shouldShowAppInfo() ? order.getAppInfo() : "none"));
    }

    static void show(Activity activity, AdOrder order, QyBannerStyle style, int widthDp) throws Exception {
        System.out.println("== " + style + " (" + widthDp + "dp wide)");
        AdEventListener listener = new AdEventListener() {
            @Override
            public void onIndexChanged(int index) {
                System.out.println("  listener: index " + index);
            }

            @Override
            public void onAdEvent(AdClickEvent event) {
                System.out.println("  event: " + event.clickArea + " on " + describe(event.view) + " text '" + event.viewText
                        + "' touch " + event.touchDownX + "," + event.touchDownY + " raw " + event.rawTouchX + "," + event.rawTouchY
                        + " download state " + event.downloadState + " progress " + event.downloadProgress);
            }
        };
        SspBannerAdView banner = new SspBannerAdView(activity);
        banner.setBackgroundColor(style == QyBannerStyle.QYBANNER_TITLEOUT ? 0xFF23262D : 0xFFFFFFFF); // style 5 has white text
        banner.setCallback(listener);
        banner.bindAd(order, false, style);
        // The width is converted from dp to pixels for this device's density.
        int width = DimensUtils.dpToPx(activity, widthDp);
        activity.setContentView(banner, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The banner is measured with an exact width and an unbounded height, then laid out, so it
        // has real sizes before the PNG is saved and the taps are aimed. Without this, a banner
        // given WRAP_CONTENT height would not have been sized yet.
        banner.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        banner.layout(0, 0, width, banner.getMeasuredHeight());
        idle();
        // The PNG is skipped when either side is 0, since createBitmap cannot make an empty
        // bitmap.
        if (banner.getWidth() > 0 && banner.getHeight() > 0) {
            save(banner, "target/banner-" + order.getOrderItemId() + "-" + style + ".png");
        }
        // Only direct children are listed. Their positions are relative to the banner.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            System.out.println("  view " + describe(child) + (child instanceof TextView ? " '" + ((TextView) child).getText() + "'" : "")
                    + " " + (child.getVisibility() == View.VISIBLE ? "visible" : child.getVisibility() == View.GONE ? "gone" : "invisible")
                    + " [" + child.getLeft() + "," + child.getTop() + " " + child.getWidth() + "x" + child.getHeight() + "]");
        }
        System.out.println("  click banner:");
        tap(banner, banner);
        // The download button is tapped only when it is attached and visible.
        if (banner.downloadButton != null && banner.downloadButton.getParent() != null && banner.downloadButton.getVisibility() == View.VISIBLE) {
            System.out.println("  click download button:");
            tap(banner, banner.downloadButton);
            // For direct-download orders, the test acts as the host and starts the button's task
            // itself.
            if (order.getClickType() == DownloadType.DIRECT_DOWNLOAD && banner.downloadButton.getDownloadInfo() != null) {
                System.out.println("  host starts the button's download of " + banner.downloadButton.getDownloadInfo().url);
                banner.downloadButton.getDownloadInfo().start();
            }
            // Waits up to 50 × 100 ms, about 5 s, while the button stays in the downloading state,
            // idling the looper on each pass.
            for (int i = 0; i < 50 && banner.downloadButton.getDownloadState() == DirectDownloadTask.STATE_DOWNLOADING; i++) {
                Thread.sleep(100);
                idle();
            }
            System.out.println("  download button now '" + banner.downloadButton.getText() + "' (state " + banner.downloadButton.getDownloadState() + ")");
            // Simulates the host reporting 42% progress, so the saved PNG shows the button's
            // progress state.
            banner.setDownloadState(DirectDownloadTask.STATE_DOWNLOADING, 42);
            System.out.println("  host reports 42%: download button now '" + banner.downloadButton.getText() + "'");
            save(banner, "target/banner-" + order.getOrderItemId() + "-" + style + "-progress.png");
        }
        // Only an attached dislike button is tapped. The first item of the resulting dialog is
        // chosen.
        if (banner.dislikeButton != null && banner.dislikeButton.getParent() != null) {
            System.out.println("  click dislike button:");
            tap(banner, banner.dislikeButton);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                ViewGroup items = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                System.out.println("  dislike dialog: " + items.getChildCount() + " items, picking '" + ((TextView) items.getChildAt(0)).getText() + "'");
                items.getChildAt(0).performClick();
                idle();
            }
        }
    }

    /**
     * No directories are created here, so target/ must already exist.
     */
    static void save(View view, String png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png + " (" + view.getWidth() + "x" + view.getHeight() + " px)");
    }

    static String describe(View view) {
        if (view == null) {
            return "null";
        }
        // The view's resource entry name is shown, or "no id" when it has none.
        String id = view.getId() == View.NO_ID ? "no id" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + "(" + id + ")";
    }

    /** A finger down and up at the centre of a view of the banner. */
    static void tap(SspBannerAdView banner, View view) {
        // Aims at the centre, in the banner's coordinates. The banner's own centre is used for the
        // banner itself, and a child's centre is found from its left and top, so a 1080×300 banner
        // is tapped at 540,150.
        float x = view == banner ? banner.getWidth() / 2f : view.getLeft() + view.getWidth() / 2f;
        float y = view == banner ? banner.getHeight() / 2f : view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event has the same position as the down event and comes 50 ms later, so the pair
        // is a tap.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Runs what is due on the main thread, and a frame, so that the window draws what changed. */
    static void idle() {
        // Advances the main looper's clock by 20 ms and runs everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}

/*
 * Drives the SDK's reward activity through one order under Robolectric. Before the activity is
 * built, the order's video and creative URLs are registered with ShadowMediaPlayer to play, fail
 * to open, or never finish preparing. The run then advances the looper clock in 500 ms steps,
 * saving a screenshot mid-play and optionally pressing Back and answering the exit dialog. If the
 * activity is still open at the end, it clicks the end card's download button and reports what
 * that started. settle() runs the player, timer and main loopers after every step and prints the
 * new ssp_ logs with a time since start.
 */
package reward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvabex.sspsdk.ad.card.RewardCardView;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import unnamed.AdClickEvent;
import unnamed.AdGroup;
import unnamed.AdOrder;
import unnamed.AdSlot;
import unnamed.AdType;
import unnamed.DirectDownloadTask;
import unnamed.MediaPlayerWrapper;
import unnamed.ThreadUtil;
import unnamed.ViewEvents;

/**
 * The reward screen on an order: -Dorder=FILE (one order's JSON), -Dstyle=1 portrait | 2 landscape,
 * -Dback=SECOND presses Back at that second and picks -Dchoice=exit | continue in the exit dialog,
 * -Dvideo=play | fail (the source can't be opened) | stall (its prepare never finishes).
 * Prints each callback and reported event with its time; PNGs go to target/reward-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RewardExample {
    /**
     * startMs is the zero point for time(). printedLogs is the index of the next ShadowLog item
     * that settle() has not yet examined.
     */
    private long startMs;
    private int printedLogs;

    @Test
    public void run() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("order", "example/reward/order.json"))), "UTF-8");
        // 1 means portrait and 2 landscape. Only a value equal to ORIENTATION_LANDSCAPE adds the
        // "+land" qualifier, and that has to happen before the activity is built.
        int style = Integer.getInteger("style", 1);
        // The default of -1 never matches a step, so Back is never pressed.
        int back = Integer.getInteger("back", -1);
        String video = System.getProperty("video", "play");
        if (style == Configuration.ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        // The host's part: the device plays the order's video for the order's duration.
        AdOrder probe = new AdOrder(0, new AdGroup("", "", new AdSlot(AdType.REWARD)), true, null);
        probe.parse(new JSONObject(json));
        for (String url : new String[]{probe.getVideoUrl(), probe.getCreativeUrl()}) {
            if ("fail".equals(video)) {
                // In fail mode, opening either URL throws.
                ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("cannot open " + url));
            } else {
                // The second MediaInfo argument is the prepare delay: -1 makes preparation never
                // complete in stall mode, and 0 makes it finish at once.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                        new ShadowMediaPlayer.MediaInfo(probe.getDuration(), "stall".equals(video) ? -1 : 0));
            }
        }
        // Clearing the log keeps printedLogs, which starts at 0, aligned with this run's own log
        // items.
        ShadowLog.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, QyTrueViewActivity.class)
                .putExtra(QyTrueViewActivity.EXTRA_ORDER, json).putExtra(QyTrueViewActivity.EXTRA_STYLE, style);
        startMs = android.os.SystemClock.uptimeMillis();
        // Only create() runs here, so the card's player events can be intercepted before start and
        // resume.
        ActivityController<QyTrueViewActivity> controller = Robolectric.buildActivity(QyTrueViewActivity.class, intent).create();
        QyTrueViewActivity activity = controller.get();
        RewardCardView card = activity.cardView;
        // With no card, the remaining logs are printed and the run ends.
        if (card == null) {
            settle();
            return;
        }
        card.playerView.setViewEvents(new ViewEvents() { // prints each player state on its way to the card
            @Override
            public void onPlayerEvent(int event) {
                System.out.println(time() + " card gets player state " + event);
                card.onPlayerEvent(event);
            }

            @Override
            public void onProgress(int progressMs) {
                card.onProgress(progressMs);
            }

            @Override
            public void onAdClick(AdClickEvent event) {
                card.onAdClick(event);
            }
        });
        // Moves through the rest of the lifecycle in the order Android uses, then gives the window
        // focus.
        controller.start().postCreate(null).resume().visible();
        controller.windowFocusChanged(true);
        settle();
        if ("play".equals(video)) {
            // In play mode, the rendering-start info event is fired on the card's shadowed
            // MediaPlayer.
            shadowOf(card.playerController.player.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            settle();
        }
        // A 15000 ms order runs to 17000 ms in play mode. In stall mode the player's buffer
        // timeout applies whenever it is longer than the duration.
        int endMs = Math.max(probe.getDuration(), "stall".equals(video) ? MediaPlayerWrapper.getBufferTimeout() : 0) + 2000;
        for (int t = 0; t <= endMs && !activity.isFinishing(); t += 500) {
            // Half the duration, rounded down to a multiple of 500 and capped at 6000. For
            // example, 15000 gives 6000, 5000 gives 2500 and 1300 gives 500.
            if (t == Math.min(6000, probe.getDuration() / 2 / 500 * 500)) {
                save(activity, "target/reward-playing.png");
            }
            // The check is for equality, so Back is pressed only if back*1000 falls on a step:
            // whole seconds up to endMs do, and larger values never match.
            if (back >= 0 && t == back * 1000) {
                pressBack(activity);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
        }
        if (activity.isFinishing()) {
            return;
        }
        save(activity, "target/reward-endcard.png");
        // The end card's view with this id is used both as a TextView and as a DownloadButtonView.
        View button = card.endCard.findViewById(com.norvabex.sspsdk.R.id.Uc);
        System.out.println("click: download button \"" + ((TextView) button).getText() + "\"");
        button.performClick();
        settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        DirectDownloadTask task = ((DownloadButtonView) button).getDownloadInfo();
        // An activity intent takes precedence. Failing that, the button's download task is
        // reported, and "nothing" means neither happened.
        System.out.println("ClickHandler started: " + (started != null ? "activity " + started.getAction() + " " + started.getData()
                : task != null ? "download of " + task.url + " (state " + task.state + ")" : "nothing"));
        // This second Back comes after the end card, and the finishing state shows whether it
        // closed the activity.
        pressBack(activity);
        System.out.println("after Back: finishing=" + activity.isFinishing());
        controller.pause().stop().destroy();
    }

    private void pressBack(QyTrueViewActivity activity) {
        System.out.println(time() + " press Back");
        // Back is sent as a down event followed by an up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // These are the dialog's own labels for giving up the reward and for continuing to
            // watch, matched against the button text below.
            String choice = "exit".equals(System.getProperty("choice", "exit")) ? "放弃奖励" : "继续观看";
            // The dialog content's first child holds a text view at index 0, and the buttons from
            // index 1 onward.
            ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println(time() + " exit dialog: \"" + ((TextView) root.getChildAt(0)).getText() + "\" -> " + choice);
            for (int i = 1; i < root.getChildCount(); i++) {
                if (choice.contentEquals(((Button) root.getChildAt(i)).getText())) {
                    root.getChildAt(i).performClick();
                }
            }
            settle();
        }
    }

    /** Runs the player's loopers and the main looper, then prints the new callbacks and reports. */
    private void settle() {
        // Four rounds, because work run on one looper can post more work to another, and a single
        // pass could leave that follow-up waiting.
        for (int i = 0; i < 4; i++) {
            shadowOf(ThreadUtil.getPlayerLooper()).idle();
            shadowOf(ThreadUtil.getTimerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem item = logs.get(printedLogs);
            // Only tags starting with "ssp_" are printed, but every item advances printedLogs.
            if (item.tag.startsWith("ssp_")) {
                System.out.println(time() + " " + item.tag + ": " + item.msg);
            }
        }
    }

    private String time() {
        // 12345 ms since start prints as "[ 12.3s]".
        return String.format("[%5.1fs]", (android.os.SystemClock.uptimeMillis() - startMs) / 1000f);
    }

    private void save(QyTrueViewActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(time() + " saved " + file);
    }
}

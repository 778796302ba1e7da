/*
 * Drives the ad player controller against Robolectric's simulated media player, with a PlayerView
 * between them so that each player event and progress tick lands in the states and progress lists.
 * Each test opens the ad and then runs the player, timer and main loopers through settle(), so
 * queued callbacks have run before the assertions. How the simulated player behaves comes from the
 * MediaInfo registered for the URL, which gives a duration of 10000 ms and a preparation delay.
 * Failures are read back from the "ssp_event" log tag, so an empty result means no failure was
 * logged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.norvabex.sspsdk.core.player.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MediaPlayerWrapper and its controller, on Robolectric's ShadowMediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    private static final String URL = "http://localhost/ad.mp4";
    private static final String H265_URL = "http://localhost/ad-h265.mp4";
    /**
     * Event codes are kept in arrival order and compared as whole lists, so any extra or missing
     * event fails the test.
     */
    private final List<Integer> states = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private PlayerController controller;
    private AdOrder ad;

    @Before
    public void setUp() {
        // This is the default media for each test: 10000 ms long and prepared with no delay; tests
        // re-register the URL when they need different behaviour.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(10000, 0));
        ad = new AdOrder(0, new AdGroup("request", "zone", new AdSlot(AdType.REWARD)), true, new int[0]);
        ad.creativeUrl = URL;
        controller = new PlayerController(RuntimeEnvironment.getApplication(), "");
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication(), null);
        view.setViewEvents(new ViewEvents() {
            @Override
            public void onPlayerEvent(int event) {
                states.add(event);
            }

            @Override
            public void onProgress(int progressMs) {
                progress.add(progressMs);
            }

            @Override
            public void onAdClick(AdClickEvent event) {
            }
        });
        // The view sits between the controller and the listener above, so events reach the lists
        // only through the view.
        view.setPlayerController(controller);
    }

    private void open() {
        controller.open(ad);
        settle();
    }

    /** Runs the player looper and the callback executor until both are idle. */
    private void settle() {
        // Repeating the three idles lets work that one looper posts to another during a round run
        // in the next round; four rounds bound how long such a chain of hand-offs can be.
        for (int i = 0; i < 4; i++) {
            shadowOf(ThreadUtil.getPlayerLooper()).idle();
            shadowOf(ThreadUtil.getTimerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ShadowMediaPlayer player() {
        // Reaches the wrapper's underlying MediaPlayer to get its shadow, so tests can fire info,
        // error and prepared callbacks by hand.
        return shadowOf(controller.player.player);
    }

    private void info(int what) {
        player().invokeInfoListener(what, 0);
        settle();
    }

    private List<Integer> list(Integer... values) {
        return Arrays.asList(values);
    }

    private String failures() {
        StringBuilder sb = new StringBuilder();
        // Joins every message logged under the tag, one per line, so a failed assertion prints all
        // of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ssp_event")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void preparesStartsPlaysAndCompletes() {
        MediaInfo info = new MediaInfo(10000, 0);
        // Rendering start is scheduled 1 ms into playback, which is why the main looper is
        // advanced by 1 ms before the first check.
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        settle();
        assertEquals(list(2, 3, 4), states);
        // Advancing through the full 10000 ms lets playback run to its end, which appends the two
        // events 8 and 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        settle();
        assertEquals(list(2, 3, 4, 8, 11), states);
        // More than ten progress ticks, with the eleventh above zero, shows that the timer kept
        // reporting position during playback; the list itself is the failure message.
        assertTrue(progress.toString(), progress.size() > 10 && progress.get(10) > 0);
        // Resuming after completion must leave the final state at 11.
        controller.resume();
        assertEquals(11, controller.state);
    }

    @Test
    public void buffersFromPlayingAndFromPaused() {
        open();
        info(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
        info(MediaPlayer.MEDIA_INFO_BUFFERING_START);
        info(MediaPlayer.MEDIA_INFO_BUFFERING_END);
        controller.pause();
        info(MediaPlayer.MEDIA_INFO_BUFFERING_START);
        info(MediaPlayer.MEDIA_INFO_BUFFERING_END);
        // The trace goes render start to 4, buffering to 6 and back to 4, pause to 5, then
        // buffering while paused to 7 and back to 5 rather than to 4.
        assertEquals(list(2, 3, 4, 6, 4, 5, 7, 5), states);
        controller.resume();
        // Resuming from paused goes back to the playing code 4.
        assertEquals(4, controller.state);
    }

    @Test
    public void ignoresMinus38AndFallsBackFromH265() {
        // Even with an H.265 URL set, the source that open chooses is expected to be the plain
        // URL.
        ad.h265Url = H265_URL;
        open();
        assertEquals(list(2, 3), states);
        assertEquals(URL, controller.source);
        // An error with what -38 must neither add an event nor log a failure.
        player().invokeErrorListener(-38, 0);
        settle();
        assertEquals(list(2, 3), states);
        assertEquals("", failures());
    }

    @Test
    public void reportsTimeoutOnceAndDropsLatePrepare() {
        // A preparation delay of -1 keeps the simulated player from preparing on its own, so only
        // the buffer timeout can end the wait.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(10000, -1));
        open();
        // Advancing by exactly the wrapper's buffer timeout makes it fire, and it is reported as a
        // single -1 event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaPlayerWrapper.getBufferTimeout()));
        settle();
        assertEquals(list(-1), states);
        assertTrue(failures(), failures().contains("AD_EVENT_FAILURE_TIMEOUT"));
        // A prepared callback that arrives after the timeout must be dropped, adding no event.
        player().invokePreparedListener();
        settle();
        assertEquals(list(-1), states);
    }

    @Test
    public void reportsCallAfterReleaseAsError() {
        open();
        controller.release();
        // Calling openSource on a released controller is expected to produce a -1 event and a
        // failure log naming the HTTP error.
        controller.player.openSource(0, URL);
        settle();
        assertEquals(list(2, 3, -1), states);
        assertTrue(failures(), failures().contains("AD_EVENT_FAILURE_HTTP_ERROR"));
    }
}

/*
 * Drives the reward screen under Robolectric. start() launches QyTrueViewActivity with an order
 * JSON, and each test feeds its RewardCardView progress and player events, either directly or
 * through the shadow media player. Assertions read the messages logged under "ssp_trueview" and
 * "ssp_event", view visibility and the activities started, and settle() runs work that the player
 * and main loopers post to each other.
 */
package com.norvabex.sspsdk.ad.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdClickEvent;
import unnamed.AdGroup;
import unnamed.AdOrder;
import unnamed.AdSession;
import unnamed.AdSlot;
import unnamed.AdType;
import unnamed.ClickHandler;
import unnamed.DirectDownloadTask;
import unnamed.ThreadUtil;
import unnamed.ViewState;

/** The reward screen: QyTrueViewActivity with its RewardCardView and end card. */
@RunWith(RobolectricTestRunner.class)
public class RewardCardTest {
    private static final String VIDEO = "http://localhost/reward.mp4";
    /**
     * Timing used throughout is a 15 s video with a skip time of 5 s and a reward time of 10 s.
     * From these, the tests expect the reward at 10000 ms, server verification at 8000 ms and the
     * close label from 5000 ms; org.json accepts the single quotes.
     */
    private static final String ORDER = "{'templateType':'roll','duration':15,'skipTime':5,'rewardTiming':10,'verifyByServer':1,"
            + "'clickThroughType':'0','clickThroughUrl':'https://example.com/landing',"
            + "'creativeObject':{'m400Url':'" + VIDEO + "','title':'Grow a city of flowers','appName':'Star Garden'}}";
    private QyTrueViewActivity activity;
    private RewardCardView card;

    private void start(String order) {
        // Registers the 15000 ms duration for the video URL so the shadow player can prepare
        // without a network; this must happen before the activity is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QyTrueViewActivity.class)
                .putExtra(QyTrueViewActivity.EXTRA_ORDER, order).putExtra(QyTrueViewActivity.EXTRA_STYLE, Configuration.ORIENTATION_PORTRAIT);
        activity = Robolectric.buildActivity(QyTrueViewActivity.class, intent).setup().windowFocusChanged(true).get();
        card = activity.cardView;
        // Drops messages logged during setup, so each start() begins with a fresh log even when a
        // test starts twice.
        ShadowLog.clear();
    }

    private static AdOrder order(String json) throws Exception {
        AdOrder ad = new AdOrder(0, new AdGroup("", "", new AdSlot(AdType.REWARD)), true, null);
        ad.parse(new JSONObject(json));
        return ad;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Cuts a message containing an AD_EVENT_ name down to that name, e.g. "send
            // AD_EVENT_CLICK url" becomes "AD_EVENT_CLICK"; a message without such a name stays
            // whole.
            messages.add(item.msg.replaceAll(".*(AD_EVENT_\\w+).*", "$1"));
        }
        return messages;
    }

    private void settle() {
        // Several rounds are needed, since a message run on one looper can post new work to the
        // other.
        for (int i = 0; i < 3; i++) {
            shadowOf(ThreadUtil.getPlayerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void playsTheVideoRewardsAndShowsTheEndCard() {
        start(ORDER);
        settle();
        // Fakes the first rendered frame. The loop then takes 34 steps of 500 ms, advancing 17 s,
        // past the end of the 15 s video, so playback runs through the reward and completion.
        shadowOf(card.playerController.player.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        for (int i = 0; i < 34; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
        }
        assertEquals(Arrays.asList("onPlayStateChanged", "onIncentiveTask", "onRewarded", "onPlayStateChanged", "onVideoComplete"),
                logs("ssp_trueview"));
        // After completion the close button replaces the countdown, and the end card must contain
        // the view with id Uc.
        assertEquals(View.VISIBLE, card.closeButton.getVisibility());
        assertEquals(View.GONE, card.countdownButton.getVisibility());
        assertNotNull(card.endCard.findViewById(R.id.Uc));
    }

    @Test
    public void rewardsOnceAtTheRewardTimeOrOnCompletion() throws Exception {
        start(ORDER);
        // 9999 ms is one short of the 10 s reward time. 10000 ms rewards, and neither the later
        // progress nor the completion event (8) may reward again.
        card.onProgress(9999);
        assertEquals(0, logs("ssp_trueview").stream().filter("onRewarded"::equals).count());
        card.onProgress(10000);
        card.onProgress(11000);
        card.onPlayerEvent(8);
        assertEquals(1, logs("ssp_trueview").stream().filter("onRewarded"::equals).count());

        // A 30 s reward time lies beyond the 15 s video, so progress alone never rewards;
        // completion grants the reward just before its own state and completion logs.
        start(ORDER.replace("'rewardTiming':10", "'rewardTiming':30"));
        card.onProgress(14000);
        card.onPlayerEvent(8);
        assertEquals(Arrays.asList("onRewarded", "onPlayStateChanged", "onVideoComplete"), logs("ssp_trueview"));
    }

    @Test
    public void sendsServerVerificationOnceBeforeTheRewardTime() {
        start(ORDER);
        // Verification comes two seconds before the 10 s reward: 7999 ms sends nothing, 8000 ms
        // sends it once and 9000 ms does not repeat it.
        card.onProgress(7999);
        assertFalse(logs("ssp_event").contains("AD_EVENT_INCENTIVETASK"));
        card.onProgress(8000);
        card.onProgress(9000);
        assertEquals(Arrays.asList("AD_EVENT_INCENTIVETASK"), logs("ssp_event"));
        assertEquals(Arrays.asList("onIncentiveTask"), logs("ssp_trueview"));

        // With verifyByServer 0, no event is logged even past 8000 ms.
        start(ORDER.replace("'verifyByServer':1", "'verifyByServer':0"));
        card.onProgress(9000);
        assertEquals(0, logs("ssp_event").size());
    }

    @Test
    public void showsTheCloseLabelAfterTheSkipTime() {
        start(ORDER);
        // At 4000 ms the label counts 10 - 4 = 6 s to the reward; from 5000 ms, the skip time, it
        // adds the close part.
        card.onProgress(4000);
        assertEquals("6s后可领取奖励 ", card.countdownButton.getText().toString());
        card.onProgress(5000);
        assertEquals("5s后可领取奖励   |  关闭", card.countdownButton.getText().toString());

        // Without skipTime, which parses to -1000 for a reward slot, the close part does not
        // appear, checked here at 9000 ms.
        start(ORDER.replace("'skipTime':5,", ""));
        card.onProgress(9000);
        assertFalse(card.countdownButton.getText().toString().contains("关闭"));
    }

    @Test
    public void backBeforeTheRewardAsksAndAfterItCloses() {
        start(ORDER);
        // State 4 is playing, and before the reward a back press opens the exit dialog. The first
        // child of the dialog's content holds the buttons: child 1 dismisses the dialog and keeps
        // the activity, child 2 finishes the activity.
        card.onPlayerEvent(4);
        back();
        assertTrue(card.exitDialog.isShowing());
        ViewGroup buttons = (ViewGroup) ((ViewGroup) card.exitDialog.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertFalse(card.exitDialog.isShowing());
        assertFalse(activity.isFinishing());
        back();
        buttons.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());

        start(ORDER);
        card.onPlayerEvent(4);
        // Once the reward is granted, the first back press only sets closeRequested without a
        // dialog, and the second one finishes the activity.
        card.onProgress(10000);
        back();
        assertFalse(card.exitDialog.isShowing());
        assertTrue(card.closeRequested.get());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laysOutTheEndCardPerState() throws Exception {
        start(ORDER);
        // Click type 11 is a direct download. Auto-open states (ordinals 8 and 9) get the
        // landscape end card, and every other state gets the app card.
        AdOrder ad = order(ORDER.replace("'clickThroughType':'0'", "'clickThroughType':'11'"));
        for (ViewState state : ViewState.values()) {
            BaseCardView endCard = state.ordinal() >= 8 ? new LandscapeEndCardView(activity, ad, new AdSession(ad))
                    : new AppCardView(activity, ad, new AdSession(ad));
            endCard.setRewardEnabled(true);
            // INVISIBLE must make the card visible with Uc present, Xc present only for ordinal 1,
            // the "评价" title only for ordinals 2 and 3, and no Zc. A later GONE then adds Zc and
            // removes Xc.
            endCard.updateVisibility(View.INVISIBLE, state);
            assertEquals(state.name(), View.VISIBLE, endCard.getVisibility());
            assertNotNull(state.name(), endCard.findViewById(R.id.Uc));
            assertEquals(state.name(), state.ordinal() == 1, endCard.findViewById(R.id.Xc) != null);
            TextView title = endCard.findViewById(R.id.cd);
            assertEquals(state.name(), state.ordinal() == 2 || state.ordinal() == 3, title != null && "评价".contentEquals(title.getText()));
            assertNull(state.name(), endCard.findViewById(R.id.Zc));
            endCard.updateVisibility(View.GONE, state);
            assertNotNull(state.name(), endCard.findViewById(R.id.Zc));
            assertNull(state.name(), endCard.findViewById(R.id.Xc));
        }
        // Screen orientation 1 is portrait and 2 is landscape. (1,2,0) gives family 0 with offset
        // 1 flipped to 0, and (2,1,1) gives family 4 plus offset 2 = 6. (1,2,2) gives 8 + 1 = 9,
        // and (2,1,2) drops the auto-open family on a landscape screen, giving 0 + 2 = 2.
        assertEquals(ViewState.QY_REWARD_PORTRAIT_IN_PORTRAIT, ViewState.from(1, 2, 0));
        assertEquals(ViewState.QY_REWARD_LANDSCAPE_IN_PORTRAIT, ViewState.from(1, 1, 0));
        assertEquals(ViewState.QY_REWARD_PORTRAIT_IN_LANDSCAPE, ViewState.from(2, 2, 0));
        assertEquals(ViewState.QY_REWARD_LANDSCAPE_IN_LANDSCAPE_SPLIT, ViewState.from(2, 1, 1));
        assertEquals(ViewState.QY_REWARD_PORTRAIT_IN_PORTRAIT_AUTO_OPEN, ViewState.from(1, 2, 2));
        assertEquals(ViewState.QY_REWARD_LANDSCAPE_IN_LANDSCAPE, ViewState.from(2, 1, 2));
    }

    @Test
    public void aClickOnTheEndCardReachesClickHandler() {
        start(ORDER);
        // Completion (8) shows the end card. A click on its Uc view must start the landing URL and
        // log onAdClicked BUTTON together with AD_EVENT_CLICK and AD_EVENT_TRUEVIEW.
        card.onPlayerEvent(8);
        card.endCard.findViewById(R.id.Uc).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/landing", started.getDataString());
        assertTrue(logs("ssp_trueview").contains("onAdClicked BUTTON"));
        assertTrue(logs("ssp_event").containsAll(Arrays.asList("AD_EVENT_CLICK", "AD_EVENT_TRUEVIEW")));
    }

    @Test
    public void clickHandlerOpensDeeplinkDownloadsOrDoesNothing() throws Exception {
        start(ORDER);
        AdClickEvent event = new AdClickEvent.Builder().build();
        // Type 14 with a deep link returns 4 and starts that link. An empty landing URL returns
        // -1, and type 11 with a download task returns 2 and starts nothing.
        assertEquals(4, ClickHandler.handleClick(activity, order(ORDER.replace("'clickThroughType':'0'",
                "'clickThroughType':'14','downloadDeepLink':'garden://open'")), event));
        assertEquals("garden://open", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(-1, ClickHandler.handleClick(activity, order(ORDER.replace("https://example.com/landing", "")), event));
        event.setDownloadInfo(new DirectDownloadTask(new DownloadButtonView(activity), null));
        assertEquals(2, ClickHandler.handleClick(activity, order(ORDER.replace("'clickThroughType':'0'", "'clickThroughType':'11'")), event));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popsATimedBarFromTheLastClickPointOnce() {
        // Inserts lastClickPoint 3 and an adConfigInfo string that itself holds JSON with
        // rewardPopStyle 2.
        start(ORDER.replace("'skipTime'", "'lastClickPoint':3,'adConfigInfo':'{\"rewardPopStyle\":2}','skipTime'"));
        // At 2000 ms there is no timer yet. At 3000 ms, the click point, a TimedCountdown attaches
        // its pop view to the card, and at 3500 ms the same timer is kept.
        card.onProgress(2000);
        assertNull(card.timer);
        card.onProgress(3000);
        CountdownTimer timer = card.timer;
        assertTrue(timer instanceof TimedCountdown);
        assertEquals(card, timer.popView.getParent());
        card.onProgress(3500);
        assertEquals(timer, card.timer);
        // After 5 s the pop view detaches itself, and starting the timer again does not bring it
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(timer.popView.getParent());
        timer.start();
        assertNull(timer.popView.getParent());
    }
}

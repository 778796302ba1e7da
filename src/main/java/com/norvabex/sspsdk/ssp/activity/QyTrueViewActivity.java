package com.norvabex.sspsdk.ssp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norvabex.sspsdk.ad.card.RewardCardView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdClickEvent;
import unnamed.AdGroup;
import unnamed.AdOrder;
import unnamed.AdSlot;
import unnamed.AdTextUtils;
import unnamed.AdType;
import unnamed.Logger;
import unnamed.RewardListener;

/**
 * The rewarded-video screen: plays the order in its Intent with a RewardCardView and takes the card's calls.
 * Extras: {@link #EXTRA_ORDER}, one order's JSON as the ad server gives it; {@link #EXTRA_STYLE}, the card
 * style (the screen orientation: 1 portrait, 2 landscape; the current one when absent).
 */
public class QyTrueViewActivity extends Activity implements RewardListener {
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_STYLE = "style";
    private static final String TAG = "ssp_trueview";

    public AdOrder order;
    public RewardCardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = new AdOrder(0, new AdGroup("", "", new AdSlot(AdType.REWARD)), true, null);
        String invalidReason;
        try {
            order.parse(new JSONObject(String.valueOf(getIntent().getStringExtra(EXTRA_ORDER))));
            invalidReason = order.getInvalidReason();
        } catch (JSONException e) {
            invalidReason = e.getMessage();
        }
        if (AdTextUtils.isNotEmpty(invalidReason)) {
            onError(1, invalidReason);
            finish();
            return;
        }
        cardView = RewardCardView.builder().setActivity(this).setAd(order).setListener(this)
                .setStyle(getIntent().getIntExtra(EXTRA_STYLE, getResources().getConfiguration().orientation))
                .build();
        cardView.endCard.setRewardEnabled(order.getRewardTimes() > 1);
        setContentView(cardView);
    }

    @Override
    protected void onDestroy() {
        if (cardView != null) {
            cardView.destroy();
        }
        super.onDestroy();
    }

    public void closeAd() {
        Logger.d(TAG, "closeAd", null);
        finish();
    }

    public void onRewarded() {
        Logger.d(TAG, "onRewarded", null);
    }

    public void onVideoComplete() {
        Logger.d(TAG, "onVideoComplete", null);
    }

    public void onPlayStateChanged() {
        Logger.d(TAG, "onPlayStateChanged", null);
    }

    public void onError(int code, String msg) {
        Logger.d(TAG, "onError " + code + ": " + msg, null);
    }

    public void onIncentiveTask() {
        Logger.d(TAG, "onIncentiveTask", null);
    }

    public void onAdClicked(AdClickEvent event) {
        Logger.d(TAG, "onAdClicked " + event.clickArea, null);
    }

    /**
     * The end card's "watch another" button; a new order comes from the host's ad request, not from here.
     */
    public void requestNextAd(int reason) {
        Logger.d(TAG, "requestNextAd " + reason, null);
    }
}

package com.norvabex.sspsdk.ad.card;

import unnamed.AdOrder;

/**
 * The pop bar that stays until the card closes.
 */
public class ContinuousCountdown extends CountdownTimer {
    public ContinuousCountdown(RewardCardView card, AdOrder ad) {
        super(card, ad, -1);
    }
}

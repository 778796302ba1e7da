package com.norvabex.sspsdk.ad.card;

import unnamed.AdOrder;

/**
 * The pop bar for a time (in ms; -1 until the card closes).
 */
public class TimedCountdown extends CountdownTimer {
    public TimedCountdown(RewardCardView card, AdOrder ad, int durationMs) {
        super(card, ad, durationMs);
    }
}

package com.norvabex.sspsdk.ad.card;

import android.annotation.SuppressLint;
import android.content.Context;

import unnamed.AdOrder;
import unnamed.AdSession;
import unnamed.ViewEvents;
import unnamed.ViewState;

/**
 * The card under the player of the auto-open types: the app card in its end-card layout from the start.
 */
@SuppressLint("ViewConstructor")
public class LandscapeEndCardView extends AppCardView {
    public LandscapeEndCardView(Context context, AdOrder ad, AdSession session) {
        super(context, ad, session);
    }

    @Override
    public void onStateChanged(int visibility, ViewState cardType) {
        if (visibility == INVISIBLE) {
            layoutEndCard(false);
            dispatchEvent(ViewEvents.cardShown());
        } else {
            super.onStateChanged(visibility, cardType);
        }
    }
}

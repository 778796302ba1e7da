package com.norvabex.sspsdk.component.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * The reward card's countdown pill: the seconds left followed by its label (text, icon and links).
 */
@SuppressLint("AppCompatCustomView")
public class CountdownButton extends TextView {
    private CharSequence label = "";

    public CountdownButton(Context context, boolean clickable) {
        super(context);
        setClickable(clickable);
    }

    /**
     * The label is kept as given, so later changes to it show at the next count.
     */
    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void setCountdown(int seconds) {
        setText(new SpannableStringBuilder(String.valueOf(seconds)).append(label));
    }
}

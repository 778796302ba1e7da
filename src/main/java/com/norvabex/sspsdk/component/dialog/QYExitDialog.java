/*
 * Builds a plain white dialog with a question text and two buttons, "继续观看" and "放弃奖励"; either
 * button dismisses the dialog and then tells the listener onContinue or onExit. It starts not
 * cancelable, so the user must pick a button unless setExitEnabled(true) is called. The default
 * question reads the order's reward time, so setAd must come before setTitle with an empty title.
 */
package com.norvabex.sspsdk.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AdOrder;
import unnamed.DimensUtils;
import unnamed.ExitDialogListener;

/**
 * Asks whether to leave the rewarded video before the reward: "继续观看" continues, "放弃奖励" exits.
 */
public class QYExitDialog extends Dialog {
    private final TextView titleView;
    private AdOrder ad;
    private ExitDialogListener listener;

    public QYExitDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = DimensUtils.dpToPx(activity, 20);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView);
        root.addView(createButton(activity, "继续观看", false));
        root.addView(createButton(activity, "放弃奖励", true));
        setContentView(root);
        setExitEnabled(false);
    }

    private Button createButton(Activity activity, String text, boolean exit) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(v -> {
            // Dismissing first means the dialog is gone whatever the listener does; with no
            // listener a click only closes it.
            dismiss();
            if (listener != null) {
                if (exit) {
                    listener.onExit();
                } else {
                    listener.onContinue();
                }
            }
        });
        return button;
    }

    public void setAd(AdOrder ad) {
        this.ad = ad;
    }

    /**
     * Whether Back or a touch outside may close the dialog without a choice.
     */
    public void setExitEnabled(boolean exitEnabled) {
        setCancelable(exitEnabled);
    }

    /**
     * The question; without one it names the order's reward time.
     */
    @Override
    public void setTitle(CharSequence title) {
        // E.g. a reward time of 15 gives "观看满15秒可领取奖励，确定要离开吗？"; any non-empty title is shown as
        // given.
        titleView.setText(TextUtils.isEmpty(title) ? "观看满" + ad.getRewardTiming() + "秒可领取奖励，确定要离开吗？" : title);
    }

    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }
}

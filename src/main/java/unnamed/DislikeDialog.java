/*
 * Shows the dislike_reasons string array as tappable rows in a dialog without a title, placed just
 * under an anchor view. A tap closes the dialog and then gives the row's index and text to the
 * listener. setListener returns the dialog so it can be chained with show(anchor).
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvabex.sspsdk.R;

/**
 * 不感兴趣弹窗: 在不喜欢按钮下方列出理由, 选中后回调
 */
public class DislikeDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int index, String title);
    }

    private OnItemClickListener listener;

    public DislikeDialog(Context context) {
        super(context);
        // This has to run before any content is set, since requestWindowFeature is rejected after
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public DislikeDialog setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        String[] reasons = getContext().getResources().getStringArray(R.array.dislike_reasons);
        // Each row gets 12dp of vertical and 24dp of horizontal padding.
        int padding = DimensUtils.dpToPx(getContext(), 12);
        for (int i = 0; i < reasons.length; i++) {
            final int index = i;
            final String title = reasons[i];
            TextView item = new TextView(getContext());
            item.setText(title);
            item.setTextColor(Color.BLACK);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(index, title);
                }
            });
            list.addView(item);
        }
        setContentView(list);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With TOP|START gravity, x and y count from the top-left of the screen, so the dialog's
        // corner sits at the anchor's bottom-left.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        // An anchor at y 400 with height 48 puts the dialog at y 448.
        params.y = location[1] + anchor.getHeight();
        getWindow().setAttributes(params);
        show();
    }
}

/*
 * Builds one TextView listing the non-empty values of an app-info JSON object, joined by " | ". A
 * value starting with "http" is shown as its key text, which carries a clickable URL span.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.norvabex.sspsdk.R;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 创建应用信息视图 (开发者, 版本, 隐私协议, 权限等)
 */
public final class TextViewFactory {
    private TextViewFactory() {
    }

    /** 各项以" | "分隔; 链接项显示其名称(带下划线), 点击打开链接 */
    public static TextView createAppInfoView(Context context, JSONObject appInfo) {
        TextView view = new TextView(context);
        view.setId(R.id.Tc);
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Iterator<String> keys = appInfo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = appInfo.optString(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The separator goes only between items, so values a and b give "a | b" with no
            // leading bar.
            if (text.length() > 0) {
                text.append(" | ");
            }
            if (value.startsWith("http")) {
                // The start is taken before the key is appended so the span covers exactly the key
                // text; "https" values also match the prefix test.
                int start = text.length();
                text.append(key);
                text.setSpan(new URLSpan(value) {
                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setUnderlineText(true); // 保持文字颜色
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.append(value);
            }
        }
        view.setText(text);
        // Without LinkMovementMethod the spans are drawn but taps never reach them.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}

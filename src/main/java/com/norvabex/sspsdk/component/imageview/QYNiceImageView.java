/*
 * Shows a placeholder colour, then loads an image from a URL on its own thread and sets it on the
 * main thread, telling the listener index 0 once it is set; h(true) clips the drawing to a circle.
 */
package com.norvabex.sspsdk.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import unnamed.ValueListener;

/**
 * 加载网络图片的ImageView, 可画成圆形; 加载前显示占位色
 */
public class QYNiceImageView extends ImageView {
    private static final int PLACEHOLDER_COLOR = 0xFF6B7385;
    private final Path circlePath = new Path();
    private ValueListener<Integer> valueListener;
    private boolean circle;

    public QYNiceImageView(Context context) {
        super(context);
        setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
    }

    /** 图片显示后回调其序号 (这个视图只有一张图: 0) */
    public void e(ValueListener<Integer> listener) {
        valueListener = listener;
    }

    /** 画成圆形 */
    public void h(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    public void loadImage(final String url) {
        // An empty URL leaves whatever is shown now, placeholder or earlier image.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, so with overlapping calls the image decoded last is the
        // one left showing.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A stream that does not decode leaves the current image.
                if (bitmap != null) {
                    main.post(() -> {
                        setImageBitmap(bitmap);
                        if (valueListener != null) {
                            valueListener.onIndexChanged(0);
                        }
                    });
                }
            } catch (Exception ignored) {
                // 加载失败时保留占位色
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle) {
            circlePath.reset();
            // The circle fits the smaller side, e.g. a 100x60 view gets radius 30 at (50, 30), so
            // the corners of the image are cut.
            circlePath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(circlePath);
        }
        super.onDraw(canvas);
    }
}

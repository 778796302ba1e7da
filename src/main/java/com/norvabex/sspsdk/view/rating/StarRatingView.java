/*
 * Draws the rating bar's stars as five-point paths in place of its own drawables: each star is
 * painted grey, then the part up to the rating is painted again in the progress tint under a clip.
 */
package com.norvabex.sspsdk.view.rating;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A rating bar that draws its stars with a set space between them, in its progress tint.
 */
public class StarRatingView extends RatingBar {
    private int starSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarSpacing(int px) {
        starSpacing = px;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int count = getNumStars();
        // Each star is a square that fits both the content height and an equal share of the width
        // after the spacing, e.g. 200 px wide, 5 stars, spacing 10 and height 40 gives min(40, 32)
        // = 32.
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
                (getWidth() - getPaddingLeft() - getPaddingRight() - starSpacing * (count - 1f)) / count);
        if (size <= 0) {
            return;
        }
        ColorStateList tint = getProgressTintList();
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (size + starSpacing);
            buildStar(left, getPaddingTop(), size);
            paint.setColor(Color.LTGRAY);
            canvas.drawPath(star, paint);
            // The fraction of this star to fill, e.g. a rating of 3.5 fills stars 0 to 2 whole and
            // star 3 half.
            float filled = Math.min(Math.max(getRating() - i, 0), 1);
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + size * filled, getHeight());
                // Without a progress tint the fill is yellow.
                paint.setColor(tint != null ? tint.getColorForState(getDrawableState(), tint.getDefaultColor()) : Color.YELLOW);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        for (int k = 0; k < 10; k++) {
            // The points step by 36 degrees from the top, alternating the outer radius size/2 and
            // the inner radius size/5.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float radius = k % 2 == 0 ? size / 2 : size / 5;
            float x = left + size / 2 + (float) (radius * Math.cos(angle));
            float y = top + size / 2 + (float) (radius * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}

/*
 * Draws the current integer progress as text centred above the thumb. The constructor sets up a
 * 12sp centred paint in the theme's primary text colour and grows the top padding to make room.
 * onDraw draws the normal bar first and then the text.
 */
package com.taltarel.custom.bubbleseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that shows its value above the thumb.
 */
public class BubbleSeekBar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textPaint.setColor(a.getColor(0, Color.BLACK));
        a.recycle();
        // 12sp in pixels; scaledDensity follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Room above the track for the value.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (textPaint.getTextSize() * 1.5f), getPaddingRight(), getPaddingBottom());
    }

    public void setProgress(float progress) {
        // Rounds to the nearest integer: 2.5 gives 3 and 2.4 gives 2.
        setProgress(Math.round(progress));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Thumb bounds are relative to the track, which is drawn shifted by the left padding minus
        // the thumb offset, so that shift is added to reach canvas x.
        float x = getPaddingLeft() - getThumbOffset() + (getThumb() != null ? getThumb().getBounds().centerX() : 0);
        // The baseline sits one text height from the top, inside the added padding.
        canvas.drawText(String.valueOf(getProgress()), x, textPaint.getTextSize(), textPaint);
    }
}

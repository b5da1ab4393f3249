package com.belrazo.binder.ui.watermark;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Draws text centered over a filled rectangle.
 */
public class WatermarkDrawable extends Drawable {

    private Paint textPaint = new Paint();
    private Paint backgroundPaint = new Paint();

    private String text;

    private RectF bounds;

    private float textX;
    private float textY;
    private int textSizePercent;

    @Override
    public void draw(Canvas canvas) {
        // Bounds come from the canvas size on the first draw only. Later draws reuse them and the
        // computed text position.
        if (bounds == null) {
            this.bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            layoutText();
        }
        canvas.drawRect(this.bounds, backgroundPaint);
        // Null or empty text draws only the background.
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        textPaint.setColorFilter(filter);
        backgroundPaint.setColorFilter(filter);
    }


    /**
     * Return the text X-position of the string within the rectangular area.
     *
     * @return the text X-position
     */
    private float computeTextX() {
        float length = textPaint.measureText(text);
        // Centers the text horizontally, e.g. width 200 with text 80 wide gives x = 60.
        return this.bounds.width() / 2f - length / 2f;
    }

    /**
     * Return the text Y-position of the string within the rectangular area.
     *
     * @return the text Y-position
     */
    private float computeTextY() {
        // Ascent is negative, so the glyphs end up centered vertically. Height 100, ascent -30 and
        // descent 8 give 50 + 11 = 61.
        return this.bounds.height() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
    }

    private void layoutText() {
        float textSize = computeTextSize();
        textPaint.setTextSize(textSize);
        // The size is set even for empty text, but positions are only computed when there is text.
        if (!TextUtils.isEmpty(text)) {
            textX = computeTextX();
            textY = computeTextY();
        }
    }

    // Text size is a percentage of the bounds height; out-of-range values fall back to 33%.
    private float computeTextSize() {
        if (this.textSizePercent < 0 || this.textSizePercent > 100) {
            // This overwrites the field, so later layouts also use 33.
            this.textSizePercent = 33;
        }
        // For example, height 300 at 33% gives 99 px.
        return this.bounds.height() * this.textSizePercent / 100.0f;
    }
}

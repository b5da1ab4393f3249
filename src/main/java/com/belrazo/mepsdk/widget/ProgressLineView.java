package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A thin bar filled from the left by the part done (0 to 1) in the brand colour.
 */
public class ProgressLineView extends View {
    private final Paint paint = new Paint();
    private float progress;

    public ProgressLineView(Context context) {
        super(context);
    }

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(BrandingManager.getInstance().getPrimaryColor());
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}

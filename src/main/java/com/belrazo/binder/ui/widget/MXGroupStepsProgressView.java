package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.common.framework.R;

/**
 * A bar of segments, one per approval a step group needs, the approved ones filled: green once the
 * group is done (state 100), in the brand colour while it is the group in progress (state 200),
 * grey otherwise.
 */
public class MXGroupStepsProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private int done;
    private int total;

    public MXGroupStepsProgressView(Context context) {
        super(context);
    }

    public MXGroupStepsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setProgress(int done, int total) {
        this.done = done;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (total <= 0) {
            return;
        }
        int fill = state == 100 ? ContextCompat.getColor(getContext(), R.color.mxGreen)
                : state == 200 ? BrandingManager.getInstance().getPrimaryColor()
                : ContextCompat.getColor(getContext(), R.color.mxGrey40);
        float gap = getHeight();
        float width = (getWidth() - gap * (total - 1)) / total;
        for (int i = 0; i < total; i++) {
            paint.setColor(i < done ? fill : ContextCompat.getColor(getContext(), R.color.mxGrey08));
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}

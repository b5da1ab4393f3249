/*
 * Draws a circular avatar. setAvatar decodes the picture from a file path or Base64 text; when
 * decoding yields no bitmap, the drawable is cleared and onDraw paints the stored initials on the
 * branding colour instead. Border width and the presence flag are stored in fields and take effect
 * on the next draw, after the circular clip is removed.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.common.framework.R;

import java.io.File;

/**
 * A round avatar: a picture (a file, or a picture encoded as BitmapUtil encodes it), else the
 * initials on the branding colour; with an optional border and online dot.
 */
public class MXAvatarImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    /**
     * Kept across setAvatarPicture(String), which leaves it untouched, so a failed picture there
     * still shows the older image or initials.
     */
    private String initials;
    /**
     * In pixels, already scaled from dp.
     */
    private float borderWidth;
    private boolean presence;

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Shows the picture when it can be read, else the initials.
     */
    public void setAvatar(String picture, String initials) {
        this.initials = initials;
        Bitmap bitmap = decode(picture);
        // A null bitmap clears the drawable, and that is what makes onDraw fall back to the
        // initials.
        setImageBitmap(bitmap);
    }

    /**
     * Same as {@link #setAvatar(String, String)}.
     */
    public void setAvatarPicture(String picture, String initials) {
        setAvatar(picture, initials);
    }

    /**
     * Shows the picture when it can be read; else keeps what is shown.
     */
    public void setAvatarPicture(String picture) {
        Bitmap bitmap = decode(picture);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the drawable; 0 shows nothing.
     */
    public void setAvatarPictureResource(int resId) {
        // Clearing the initials means a resource id of 0 draws an empty circle, with no initials.
        initials = null;
        setImageResource(resId);
    }

    /**
     * The border's width in dp; 0 for none.
     */
    public void setBorderWidth(int widthDp) {
        // For example, 2 dp at density 3.0 gives 6 px.
        borderWidth = widthDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /**
     * Whether the online dot shows.
     */
    public void showPresence(boolean show) {
        presence = show;
        invalidate();
    }

    /**
     * Same as {@link #showPresence(boolean)}.
     */
    public void setShowPresence(boolean show) {
        showPresence(show);
    }

    private static Bitmap decode(String picture) {
        if (TextUtils.isEmpty(picture)) {
            return null;
        }
        // A path to an existing file wins; any other text is tried as Base64.
        if (new File(picture).isFile()) {
            return BitmapFactory.decodeFile(picture);
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which ends up as null.
            // decodeByteArray also returns null when the bytes are not an image.
            byte[] bytes = Base64.decode(picture, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius comes from the shorter side, so for 120 x 100 the circle has r = 50 and is
        // centred in the view.
        float r = Math.min(w, h) / 2f;
        canvas.save();
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        // The clip is saved and restored around the image or initials only, so the border and the
        // dot drawn later are not cut by the circle.
        canvas.clipPath(clip);
        if (getDrawable() == null && !TextUtils.isEmpty(initials)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(BrandingManager.getInstance().getBrandingColor());
            canvas.drawCircle(w / 2f, h / 2f, r, paint);
            paint.setColor(BrandingManager.getInstance().getTitleTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(r * 0.8f);
            // Ascent is negative, so subtracting half of descent plus ascent puts the text's
            // visual middle at the centre. With r = 50, the text size is 40.
            canvas.drawText(initials, w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        } else {
            super.onDraw(canvas);
        }
        canvas.restore();
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.mx_background));
            // The radius is inset by half the stroke so the whole stroke stays inside the circle's
            // edge; with r = 50 and a 6 px border, the stroke is centred at 47.
            canvas.drawCircle(w / 2f, h / 2f, r - borderWidth / 2f, paint);
        }
        if (presence) {
            // With r = 50, the dot has a radius of about 14.3. It is centred 35 px right of and
            // below the centre, and it may reach past the circle.
            float dot = r / 3.5f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.mx_presence_online));
            canvas.drawCircle(w / 2f + r * 0.7f, h / 2f + r * 0.7f, dot, paint);
        }
    }
}

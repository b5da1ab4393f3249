/*
 * Renders a conversation cover: either one avatar with a name fallback and a presence icon, or a
 * group of up to three avatars laid out stacked or flat. init reads the cover mode and the avatar
 * size in dp from layout_height, then finds the hosting Activity by unwrapping the context chain.
 * Without an Activity, or once it is destroyed, setMember and setMembers do nothing. Items are
 * CoverItem values made by Builder. Each layout step picks a circle background sized to the slot,
 * then has the item load its image into that slot through Glide with a circular crop.
 */
package com.belrazo.mepsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MXCoverView extends ConstraintLayout {

    //Attributes
    private int coverMode = 100;

    //Styles
    private int avatarSize = 0; // dp, all avatar heights, for 1+ only

    /**
     * The items currently shown; setMember and setMembers clear and refill this list.
     */
    private final List<CoverItem> items = new ArrayList<>(4);

    /**
     * Set in init; it stays null when the context chain holds no Activity, which turns both
     * setters into no-ops.
     */
    private Activity activity;

    /**
     * Shared circular-crop transform applied to every Glide load.
     */
    private static final RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());

    private static final ConstraintLayout.LayoutParams matchParamsLayout = new ConstraintLayout.LayoutParams(0, 0);
    private static final ConstraintLayout.LayoutParams wrapParamsLayout = new ConstraintLayout.LayoutParams(-2, 0);
    /**
     * One-attribute set used in init to read layout_height.
     */
    private static final int[] heightAttr = new int[]{android.R.attr.layout_height};

    static {
        matchParamsLayout.topToTop = 0;
        matchParamsLayout.startToStart = 0;
        matchParamsLayout.endToEnd = 0;
        matchParamsLayout.bottomToBottom = 0;

        wrapParamsLayout.topToTop = 0;
        wrapParamsLayout.bottomToBottom = 0;
    }

    public MXCoverView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reuses the avatar-with-presence layout if its three views are already present; otherwise it
     * clears this view and inflates that layout. An image takes precedence over a name. A name
     * alone is drawn as text at one third of avatarSize in sp, e.g. 48 dp gives 16 sp, and with
     * neither both views are hidden. presence is a drawable resource id, and 0 hides the
     * indicator.
     */
    public void setMember(CoverItem item, int presence) {
        if (activity == null || activity.isDestroyed())
            return;

        this.items.clear();
        items.add(item);

        final Context context = getContext();
        TextView nameView = findViewById(R.id.name);
        ImageView avatarView = findViewById(R.id.avatar);
        ImageView presenceView = findViewById(R.id.presence_indicator);
        if (nameView == null || avatarView == null || presenceView == null) {
            removeAllViews();
            View child = LayoutInflater.from(context)
                    .inflate(R.layout.mep_avatar_presence, this, true);
            nameView = child.findViewById(R.id.name);
            avatarView = child.findViewById(R.id.avatar);
            presenceView = child.findViewById(R.id.presence_indicator);
        }

        // The background is sized from the full avatarSize and stored on the item, so load can
        // apply it to the avatar view.
        if (item.showBackground)
            item.backgroundRes = avatarBackground(avatarSize);
        if (item.hasAvatar()) {
            avatarView.setVisibility(VISIBLE);
            nameView.setVisibility(GONE);
            item.load(activity, avatarView);
        } else if (item.hasName()) {
            avatarView.setVisibility(GONE);
            nameView.setVisibility(VISIBLE);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, avatarSize * 1f / 3f);
            nameView.setText(item.name);

            // For a name-only item load is never called, so the background goes on the text view
            // directly.
            if (item.showBackground)
                nameView.setBackgroundResource(item.backgroundRes);
        } else {
            avatarView.setVisibility(GONE);
            nameView.setVisibility(GONE);
        }

        if (presence != 0) {
            presenceView.setVisibility(VISIBLE);
            presenceView.setImageResource(presence);
        } else
            presenceView.setVisibility(GONE);
    }

    /**
     * Removes every child and copies the given list before laying it out in the current mode.
     */
    public void setMembers(List<CoverItem> items) {
        if (activity == null || activity.isDestroyed())
            return;

        removeAllViews();
        this.items.clear();
        this.items.addAll(items);
        if (isFlatMode())
            layoutFlat();
        else
            layoutStacked();
    }

    private void layoutStacked() {
        int size = items.size();
        final ImageView[] imageViews;
        final Context context = getContext();
        final int sizeDp = avatarSize;
        final int dp;
        // Each count inflates its own layout and shrinks the slot size used to pick the
        // background, e.g. avatarSize 60 gives 46, 39 and 34 dp for one, two and three items. An
        // empty list falls into the three-slot branch and loads nothing.
        if (size == 1) {
            imageViews = new ImageView[1];
            View parent = LayoutInflater.from(context)
                    .inflate(R.layout.mep_conversation_cover_1_plus, this, true);
            imageViews[0] = parent.findViewById(R.id.avatar);
            dp = (int) (sizeDp * 0.7692308f);
        } else if (size == 2) {
            imageViews = new ImageView[2];
            View parent = LayoutInflater.from(context)
                    .inflate(R.layout.mep_conversation_cover_2, this, true);
            imageViews[0] = parent.findViewById(R.id.avatar1);
            imageViews[1] = parent.findViewById(R.id.avatar2);
            dp = (int) (sizeDp * 0.65384614f);
        } else {
            imageViews = new ImageView[3];
            View parent = LayoutInflater.from(context)
                    .inflate(R.layout.mep_conversation_cover_3, this, true);
            imageViews[0] = parent.findViewById(R.id.avatar1);
            imageViews[1] = parent.findViewById(R.id.avatar2);
            imageViews[2] = parent.findViewById(R.id.avatar3);
            dp = (int) (sizeDp * 0.5769231f);
        }
        // the stacked layouts show at most three avatars
        for (int i = 0; i < size && i < imageViews.length; ++i) {
            CoverItem item = items.get(i);

            if (item.showBackground)
                item.backgroundRes = avatarBackground(dp);
            item.load(activity, imageViews[i]);
        }
    }

    private void layoutFlat() {
        final int size = items.size();
        // Number of avatar slots to fill: the item count capped at 3.
        final int extras = size > 3 ? 3 : size;

        ImageView[] imageViews = new ImageView[3];

        View parent = LayoutInflater.from(getContext())
                .inflate(R.layout.mep_conversation_flat_cover, this, true);
        imageViews[0] = parent.findViewById(R.id.avatar1);
        imageViews[1] = parent.findViewById(R.id.avatar2);
        imageViews[2] = parent.findViewById(R.id.avatar3);
        TextView countsView = parent.findViewById(R.id.extra_counts);
        // Fewer than four items hide the count label and its barrier. With four or more, the
        // fourth item's name becomes the label text, sized at one third of avatarSize in sp.
        if (size < 4) {
            countsView.setVisibility(GONE);
            parent.findViewById(R.id.barrier3).setVisibility(GONE);
        } else {
            countsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, avatarSize * 1f / 3f);
            countsView.setText(items.get(3).name);
        }
        // Unused slots are hidden together with their barriers, working down from the third slot
        // to the second; the first slot always stays visible.
        if (size < 3) {
            imageViews[2].setVisibility(GONE);
            parent.findViewById(R.id.barrier2).setVisibility(GONE);
        }
        if (size < 2) {
            imageViews[1].setVisibility(GONE);
            parent.findViewById(R.id.barrier1).setVisibility(GONE);
        }

        for (int i = 0; i < extras; ++i) {
            CoverItem item = items.get(i);

            if (item.showBackground)
                item.backgroundRes = avatarBackground(avatarSize);
            item.load(activity, imageViews[i]);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MXCoverView, defStyle, 0);

        // The default of 100 gives the stacked layout unless the attribute is 200.
        coverMode = array.getInt(R.styleable.MXCoverView_mx_cover_mode, 100);

        array.recycle();

        //Get avatar size. Only for 1+
        array = context.obtainStyledAttributes(attrs, heightAttr);
        int index = array.getIndex(0);
        // layout_height in px is converted to dp with the app's display density, e.g. 144 px at
        // density 3 gives 48 dp.
        avatarSize = (int) pxToDp(array.getDimensionPixelOffset(index, 0));
        array.recycle();

        // Walks the base contexts until an Activity turns up; reaching a context that is not a
        // wrapper ends the loop with activity still null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
    }

    private boolean isFlatMode() {
        return coverMode == 200;
    }

    private static int avatarBackground(int dp) {
        // Integer division sorts sizes into buckets: 0-49 dp gives level 2, 50-99 gives 3, 100-149
        // gives 4, and 150 or more falls to the default level-2 drawable; e.g. 60 dp gives 60/50+2
        // = 3.
        int level = dp / 50 + 2;
        switch (level) {
            case 2:
                return R.drawable.bg_avatar_circle_2;
            case 3:
                return R.drawable.bg_avatar_circle_3;
            case 4:
                return R.drawable.bg_avatar_circle_4;
            default:
                return R.drawable.bg_avatar_circle_2;
        }
    }

    private static float pxToDp(float px) {
        Context context = AppConfig.getContext();
        // Uses the application context's density rather than this view's context.
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * Each Builder wraps one CoverItem and build returns that same instance every time, so setters
     * called after build change items already handed out.
     */
    public static class Builder {
        private final CoverItem item = new CoverItem();

        public Builder setName(String name) {
            item.name = name;
            return this;
        }

        public Builder setAvatarFile(File file) {
            item.avatarFile = file;
            return this;
        }

        public Builder setAvatarRes(int res) {
            item.avatarRes = res;
            return this;
        }

        public Builder setShowBackground(boolean show) {
            item.showBackground = show;
            return this;
        }

        public CoverItem build() {
            return item;
        }
    }

    public static class CoverItem {
        private String name;
        private File avatarFile;
        private int avatarRes = 0;
        private Drawable avatarDrawable;
        private int backgroundRes = 0;
        private boolean showBackground = true;

        /**
         * Private, so items can only be created inside MXCoverView, as Builder does.
         */
        private CoverItem() {
        }

        /**
         * Returns at once if the Activity is gone. Otherwise it sets the stored background when
         * enabled and chosen, then loads the first image source present, in the order file,
         * resource, drawable.
         */
        void load(Activity activity, ImageView view) {
            if (activity == null || activity.isDestroyed())
                return;
            if (showBackground && backgroundRes != 0)
                view.setBackgroundResource(backgroundRes);
            if (avatarFile != null)
                Glide.with(activity).load(avatarFile).apply(requestOptions).into(view);
            else if (avatarRes != 0)
                Glide.with(activity).load(avatarRes).apply(requestOptions).into(view);
            else if (avatarDrawable != null)
                Glide.with(activity).load(avatarDrawable).apply(requestOptions).into(view);
        }

        private boolean hasAvatar() {
            // Checks the same three sources that load uses, so true means load will request an
            // image.
            return avatarFile != null || avatarRes != 0 || avatarDrawable != null;
        }

        private boolean hasName() {
            return !TextUtils.isEmpty(name);
        }
    }
}

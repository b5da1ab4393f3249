/*
 * Drives a horizontal avatar picker backed by a fixed list of seven items: position 0 is an action
 * entry that only reports clicks to the listener, position 1 holds the user's own photo, and
 * positions 2 to 6 are bundled images. One SelectionManager, shared with every view holder,
 * records the chosen position, and the constructor starts it at 1. Clicking an unselected item
 * from position 1 on moves the selection and redraws the whole list. setCustomPhoto fills slot 1
 * and selects it, and getSelectedAvatar turns the chosen item into a file path.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.files.SelectableViewHolder;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepwl.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {

    public interface OnAvatarClickListener {
        void onAvatarClick(int index, View v);
    }

    /**
     * Passed to every holder in createItemViewHolder, so a selection made from one row is what
     * every other row reads when it binds.
     */
    private SelectionManager selector = new SelectionManager();
    /**
     * Slot 1 starts with resource id 0 and no path, so until setCustomPhoto gives it a path it
     * shows the default drawable and getSelectedAvatar returns null for it.
     */
    private final AvatarItem cameraItem = AvatarItem.create(0, null);
    private List<AvatarItem> items;
    private OnAvatarClickListener listener;

    public AvatarAdapter() {
        items = new ArrayList<>(7);
        selector.setSelectable(true);
        selector.setSingleSelection(true);
        // camera icon
        items.add(AvatarItem.create(R.drawable.ic_take_photo, null));
        // List order matters because other code hard-codes indexes: 0 in bind and onClick, and 1
        // in the default selection and setCustomPhoto.
        items.add(cameraItem);
        items.add(AvatarItem.create(R.raw.predefined_avatar1, "predefined_avatar1"));
        items.add(AvatarItem.create(R.raw.predefined_avatar2, "predefined_avatar2"));
        items.add(AvatarItem.create(R.raw.predefined_avatar3, "predefined_avatar3"));
        items.add(AvatarItem.create(R.raw.predefined_avatar4, "predefined_avatar4"));
        items.add(AvatarItem.create(R.raw.predefined_avatar5, "predefined_avatar5"));
        //select default avatar
        selector.setSelected(1, 0L, true);
    }

    public void setListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Public helper behind onCreateViewHolder; every row uses the same layout whatever the view
     * type.
     */
    public AvatarViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_list_item, parent, false);
        return new AvatarViewHolder(view, selector);
    }

    public void bindItem(AvatarViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AvatarViewHolder extends SelectableViewHolder implements View.OnClickListener {
        private MXAvatarImageView avatarView;
        private final View iconView;
        private final View checkView;

        public AvatarViewHolder(View itemView, final SelectionManager selectManager) {
            super(itemView, selectManager);

            avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
            avatarView.setOnClickListener(this);
            iconView = itemView.findViewById(R.id.icon);
            iconView.setVisibility(View.GONE);
            iconView.setOnClickListener(this);
            checkView = itemView.findViewById(R.id.iv_check);
        }

        public void bind(AvatarItem item) {
            // Uses the holder's adapter position, not the position given to onBindViewHolder; row
            // 0 swaps the avatar image for the icon view.
            if(getAdapterPosition() == 0) {
                avatarView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            // The custom path wins over the resource id, which wins over the default drawable; for
            // example, slot 1 before a photo has a null path and id 0, so it shows
            // user_default_avatar.
            if(!TextUtils.isEmpty(item.getCustomPath())) {
                avatarView.setAvatarPicture(item.getCustomPath());
            } else if(item.getResId() != 0) {
                avatarView.setAvatarPictureResource(item.getResId());
            } else {
                avatarView.setAvatarPictureResource(R.drawable.user_default_avatar);
            }
            // Every selection call keys rows by position with id 0L.
            if(selector.isSelected(getAdapterPosition(), 0L)) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            final int pos = getAdapterPosition();
            // Row 0 is never selected by a click; it only forwards to the listener, and does
            // nothing if none is set.
            if(pos == 0) {
                if(listener != null) {
                    listener.onAvatarClick(pos, v);
                }
            } else if(!selector.isSelected(pos, 0L)) {
                selector.toggleSelection(this);
                // Redraws every row so each check mark is recomputed from the selector, not just
                // the clicked one.
                notifyDataSetChanged();
            }
        }
    }

    public void setCustomPhoto(String path) {
        cameraItem.setCustomPath(path);
        // Selects slot 1 even if a bundled avatar was chosen before, so a new photo always becomes
        // the selection.
        selector.setSelected(1, 0L, true);
        notifyDataSetChanged();
    }

    public String getSelectedAvatar() {
        List<Integer> checkedItems = selector.getSelectedPositions();
        // Only the first selected position is used.
        if(checkedItems != null && checkedItems.size() > 0) {
            Integer selectedPos = checkedItems.get(0);
            AvatarItem item = items.get(selectedPos);
            if(item != null && !TextUtils.isEmpty(item.getCustomPath())) {
                return item.getCustomPath();
            } else if(item != null && item.getResId() != 0) {
                // Bundled images live as raw resources, so they are copied to a file named from
                // the item name, for example "predefined_avatar2.png" under "user_avatars", and
                // the helper's returned path is passed on.
                return KeyboardUtil.copyRawResource(AppConfig.getAppContext(), item.getResId(), String.format("%s.png", item.getName()), "user_avatars");
            }
        }
        return null;
    }

    /**
     * One picker entry: a resource id, an optional file path that overrides it when non-empty, and
     * a name used only to build the copied file name.
     */
    public static class AvatarItem {
        private int avatarResId;
        private String customPath;
        private String name;

        private AvatarItem(int resId, String name) {
            this.avatarResId = resId;
            this.name = name;
        }

        public static AvatarItem create(int resId, String name) {
            return new AvatarItem(resId, name);
        }

        String getName() { return name; }

        public int getResId() {
            return avatarResId;
        }

        public String getCustomPath() {
            return customPath;
        }

        public void setCustomPath(String customPath) {
            this.customPath = customPath;
        }
    }
}

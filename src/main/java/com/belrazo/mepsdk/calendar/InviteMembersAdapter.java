/*
 * Backs a list of invitees made of one shared actionItem row plus contact, member and team rows.
 * newView inflates an action-bar layout or a member layout depending on whether the item is
 * actionItem, and bindView fills the cached ViewHolder with name, subtitle, role, avatar, divider
 * and either a checkbox or an arrow, according to the display flags. In select mode the checked
 * state lives on each ContactInfo, and the action row's select-all text and allSelected flag are
 * recomputed on each bind. Action-row clicks go to InviteListener, and containsContact and
 * removeContact match rows by identity, then email, phone or entity id.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.BaseArrayAdapter;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteMembersAdapter extends BaseArrayAdapter implements View.OnClickListener {

    /**
     * Receives select-all and invite clicks; when it is null, clicks are ignored.
     */
    private InviteListener listener;
    /**
     * Read by newView to pick the action-bar layout with a select-all view, so it should be set
     * before rows are created; also read by bindView and getSelectedContacts.
     */
    private boolean selectMode = false;
    private boolean showRole = false;
    private boolean showSubtitle = true;
    private boolean showArrow = true;
    /**
     * Recomputed in bindView of the action row and read by onClick, so a select-all click asks the
     * listener for the opposite of what the row last showed.
     */
    private boolean allSelected = true;
    /**
     * Defaults to 0, so unless changed the first row hides its divider.
     */
    private int dividerPosition;
    /**
     * Sentinel row compared by identity everywhere; its data is null, and it is skipped by
     * selection, lookup and removal.
     */
    public final static ContactInfo<String> actionItem = new ContactInfo<>(null);

    // Action item first, then hosts, then the current user
    private Comparator<ContactInfo> contactComparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo c1, ContactInfo c2) {
            // Checked before getData so the sentinel's null data is never inspected; this puts
            // actionItem first.
            if (c1 == actionItem) {
                return -1;
            }
            if (c2 == actionItem) {
                return 1;
            }

            Object o1 = c1.getData();
            Object o2 = c2.getData();
            if (o1 instanceof Member && o2 instanceof Member) {
                if (((Member) o1).isHost() && !((Member) o2).isHost()) {
                    return -1;
                }
                if (!((Member) o1).isHost() && ((Member) o2).isHost()) {
                    return 1;
                }
            }
            // Applies to all rows, including members of equal host status, so the current user
            // comes right after hosts; ties return 0, and Collections.sort is stable, so tied rows
            // keep their insertion order.
            if (isMyself(c1) && !isMyself(c2)) {
                return -1;
            }
            if (!isMyself(c1) && isMyself(c2)) {
                return 1;
            }

            return 0;
        }
    };

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }

    public interface InviteListener {
        void onSelectAllChanged(boolean selectAll);

        void onInviteClick(View v);
    }

    public static class ViewHolder {
        public ViewGroup actionBarLayout;// BG for action bar
        public TextView selectAllView;// Select all
        public MXAvatarImageView avatarView;
        public TextView nameView;
        public TextView subtitleView;// Members count for team, or contact details
        public TextView roleView;
        public ImageView arrowView;
        public View dividerView;
        public CheckBox checkBox;
        public ContactInfo contactInfo;
        public ImageView externalIndicator;
    }

    public InviteMembersAdapter(Context context) {
        super(context);
    }

    public void sortContacts() {
        // Sorts the base adapter's items list in place.
        Collections.sort(items, contactComparator);
    }

    public void addAll(List<ContactInfo> row) {
        if (row != null && !row.isEmpty()) {
            for (ContactInfo contactInfo : row) {
                // Marks each incoming item as selected before adding, so new rows start checked in
                // select mode; the passed ContactInfo objects themselves are changed.
                contactInfo.setChecked(true);
            }
        }
        super.addAll(row);
    }

    private boolean isMyself(ContactInfo contactInfo) {
        Object data = contactInfo.getData();
        if (data instanceof Contact) {
            Contact contact = (Contact) data;
            // Matches either the entity's own flag or a user id equal to the current profile's;
            // only Contact data can count as the current user.
            if (contact.isMyself() || TextUtils.equals(contact.getUserId(),
                    ProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void bindView(View v, Context ctx, int position) {
        ContactInfo contactInfo = (ContactInfo) getItem(position);
        ViewHolder holder = (ViewHolder) v.getTag();
        // Stores the bound item on the holder so the asynchronous avatar callback below can tell
        // whether the row has since been rebound.
        holder.contactInfo = contactInfo;

        String title = null;
        String subTitle = null;
        boolean isTeam = false;
        int memberCount = 0;
        ContactInfo<String> ai = actionItem;
        if (contactInfo == ai) {
            if (holder.selectAllView != null) {
                // A count of 1 means only the action row exists, so select-all is hidden and the
                // whole bar becomes the invite target; otherwise the bar's click listener is
                // cleared.
                if (getCount() <= 1) {
                    holder.selectAllView.setVisibility(View.GONE);
                    if (holder.actionBarLayout != null) {
                        holder.actionBarLayout.setOnClickListener(this);
                    }
                } else {
                    holder.selectAllView.setVisibility(View.VISIBLE);
                    if (holder.actionBarLayout != null) {
                        holder.actionBarLayout.setOnClickListener(null);
                    }
                }
                // Subtracts one for the action row itself. Example: 4 items with 3 checked gives 3
                // == 3, so the text becomes the deselect-all string and allSelected is true.
                if (getSelectedContacts().size() == getCount() - 1) {
                    allSelected = true;
                    holder.selectAllView.setText(AppConfig.getString(R.string.AGIPC_DeselectAll));
                } else {
                    allSelected = false;
                    holder.selectAllView.setText(AppConfig.getString(R.string.Select_All));
                }
                holder.selectAllView.setOnClickListener(this);
            } else if (holder.actionBarLayout != null) {
                holder.actionBarLayout.setOnClickListener(this);
            }
            return;
        }

        holder.roleView.setVisibility(showRole ? View.VISIBLE : View.GONE);
        Object data = contactInfo.getData();
        // Reset on every bind because views are reused across rows.
        holder.avatarView.setBorderWidth(2);
        if (data instanceof SimpleContact) {
            SimpleContact simpleContact = (SimpleContact) data;

        } else if (data instanceof Member) {
            Member member = (Member) data;
            // team
            if (member.isTeam()) {
                isTeam = true;
                // A team member without a loaded team shows count 0, which later blanks the
                // subtitle.
                memberCount = member.getTeam() == null ? 0 : member.getTeam().getMemberCount();
                subTitle = member.getTeamName();
            }
            if (member.isHost()) {
                holder.roleView.setText(String.format("%s ", AppConfig.getString(R.string.Host)));
            } else if (member.getStatus() == 10) {
                holder.roleView.setText(String.format("%s ", AppConfig.getString(R.string.Pending)));
            } else {
                holder.roleView.setText(String.format("%s ", AppConfig.getString(R.string.Accepted)));
            }
        } else if (data instanceof Contact) {
            Contact contact = (Contact) data;

        } else if (data instanceof Team) {
            isTeam = true;
            Team team = (Team) data;
            memberCount = team.getMemberCount();
            subTitle = team.getName();
        } else if (data instanceof SequencedItem) {
            SequencedItem item = (SequencedItem) data;
        } else {
            // Clears the avatar for data of no handled type, including null data.
            holder.avatarView.setAvatar(null, null);
        }

        if ((data instanceof Member && ((Member) data).isTeam())
                || data instanceof Team) {
            holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else if (data instanceof Contact) {
            final Contact contact = (Contact) data;
            String pictureID = contact.getPicture2x();
            if (TextUtils.isEmpty(pictureID)) {
                // With no local picture, the avatar is fetched; until a callback runs, the row
                // keeps whatever avatar it showed before.
                contact.downloadPicture2x(new BaseEntity.DownloadCallback() {
                    @Override
                    public void onProgress(String reqId, long total, long current) {

                    }

                    @Override
                    public void onSuccess(String reqId, String filePath) {
                        // The holder may have been rebound to another item while downloading;
                        // without this check a late result would draw the wrong person's avatar.
                        if (holder.contactInfo != contactInfo) {
                            return;
                        }
                        holder.avatarView.setAvatar(filePath, ContactInfo.getInitials((Contact) data));
                    }

                    @Override
                    public void onFailure(String reqId, int errCode, String errMsg) {
                        if (holder.contactInfo != contactInfo) {
                            return;
                        }
                        // On failure an empty path is passed with the contact's initials.
                        holder.avatarView.setAvatar("", ContactInfo.getInitials((Contact) data));
                    }
                });
            } else {
                holder.avatarView.setAvatar(pictureID, ContactInfo.getInitials(contact));
            }
        }
        holder.avatarView.setShowPresence(false);

        if (isTeam) {// team
            holder.nameView.setText(subTitle);
            holder.subtitleView.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
            // Example: memberCount 3 formats the plural resource with 3 and lowercases the result;
            // a count of 0 leaves the subtitle empty rather than showing a zero count.
            if (memberCount != 0) {
                holder.subtitleView.setText(AppConfig.getContext().getResources().getQuantityString(
                                R.plurals.x_Members, memberCount, memberCount)
                        .toLowerCase());
            } else {
                holder.subtitleView.setText("");
            }
        } else {
            if (isMyself(contactInfo)) {
                // The current user's name goes through the x_Me format string, and only other
                // people get the external-indicator check.
                holder.nameView.setText(AppConfig.formatString(R.string.x_Me, contactInfo.getName()));
            } else {
                holder.nameView.setText(contactInfo.getName());
                if (holder.externalIndicator != null) {
                    holder.externalIndicator.setVisibility(isExternal(contactInfo) ? View.VISIBLE : View.GONE);
                }
            }
            if (data instanceof Contact) {
                Contact contact = (Contact) data;
                String email = "";
                // OrgMember rows take their email from the OrgMember getter rather than the
                // Contact one.
                if (data instanceof OrgMember) {
                    email = ((OrgMember) data).getEmail();
                } else {
                    email = contact.getEmail();
                }

                title = contact.getTitle();

                // Example: email "a@b" and title "Lead" give "a@b | Lead"; no email but a title
                // gives the title; neither gives the phone number.
                if (!TextUtils.isEmpty(email)
                        && !TextUtils.isEmpty(title)) {
                    email = String.format("%s | %s", email, title);
                } else {
                    if (TextUtils.isEmpty(email)) {
                        if (!TextUtils.isEmpty(title)) {
                            email = title;
                        } else {
                            email = contact.getPhoneNumber();
                        }
                    }
                }

                // When email, title and phone are all empty, the subtitle is hidden regardless of
                // showSubtitle.
                if (!TextUtils.isEmpty(email)) {
                    holder.subtitleView.setText(email);
                    holder.subtitleView.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }
            }
        }

        if (position == dividerPosition) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // Select mode swaps the arrow for a checkbox reflecting the item's stored checked state.
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setChecked(contactInfo.isChecked());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
    }

    public void setDividerPosition(int dividerPosition) {
        this.dividerPosition = dividerPosition;
    }

    @Override
    public void remove(Object contact) {
        // Routes all removals through removeContact, so an item can be removed by email or phone
        // match, not only by identity.
        removeContact((ContactInfo)contact);
    }

    public List<ContactInfo> getSelectedContacts() {
        List<ContactInfo> list = new ArrayList<ContactInfo>();
        // In select mode only checked rows count; otherwise every row but the action row is
        // returned.
        int cnt = super.getCount();
        for (int i = 0; i < cnt; i++) {
            ContactInfo contact = (ContactInfo) getItem(i);
            if (selectMode) {
                if ((contact != actionItem) && contact.isChecked()) {
                    list.add(contact);
                }
            } else {
                if ((contact != actionItem)) {
                    list.add(contact);
                }
            }
        }
        return list;
    }

    public boolean containsContact(ContactInfo contactInfo) {
        // A null argument is never reported as present.
        if (contactInfo == null)
            return false;
        String email = null;
        String phone = null;
        String uuid = null;
        int cnt = super.getCount();
        email = contactInfo.getEmail();
        phone = contactInfo.getPhoneNumber();
        if (contactInfo.getData() instanceof BaseEntity) {
            uuid = ((BaseEntity) contactInfo.getData()).getUniqueId();
        }
        for (int i = 0; i < cnt; i++) {
            ContactInfo contact = (ContactInfo) getItem(i);
            if (contact == null || contact == actionItem) {
                continue;
            }
            if (contactInfo == contact) {
                return true;
            }

            String email2 = contact.getEmail();
            String phone2 = contact.getPhoneNumber();
            String uuid2 = null;
            if (contact.getData() instanceof BaseEntity) {
                uuid2 = ((BaseEntity) contact.getData()).getUniqueId();
            }

            // Match by email, else by phone, else by entity id
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phone2)) {
                if (TextUtils.equals(phone, phone2)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(uuid2)) {
                if (TextUtils.equals(uuid, uuid2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeContact(ContactInfo contactInfo) {
        // A null argument removes nothing.
        if (contactInfo == null)
            return;
        String email = null;
        String phone = null;
        int cnt = super.getCount();
        email = contactInfo.getEmail();
        phone = contactInfo.getPhoneNumber();
        for (int i = 0; i < cnt; i++) {
            ContactInfo contact = (ContactInfo) getItem(i);
            if (contact == null || contact == actionItem) {
                continue;
            }
            if (contactInfo == contact) {
                // Calls the base remove directly, since the override of remove here calls back
                // into this method. Returning at once removes at most one row and avoids walking
                // an index range that has shrunk.
                super.remove(contact);
                return;
            }

            String email2 = contact.getEmail();
            String phone2 = contact.getPhoneNumber();
            // Match by email, else by phone
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2)) {
                    super.remove(contact);
                    return;
                }
            } else if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phone2)) {
                if (TextUtils.equals(phone, phone2)) {
                    super.remove(contact);
                    return;
                }
            }
        }
    }

    protected void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowRole(boolean showRole) {
        this.showRole = showRole;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    @Override
    protected View newView(Context ctx, int position, ViewGroup parent, int type) {
        ViewHolder holder = new ViewHolder();
        View v;
        ContactInfo<String> ai = actionItem;
        // The row type is decided by whether the item is the actionItem sentinel; both branches
        // store a ViewHolder as the view tag, which bindView relies on.
        if (getItem(position) == ai) {
            if (selectMode) {
                // Only the select-mode layout has the select-all view; in the other layout
                // selectAllView stays null and bindView falls back to the bar click.
                v = View.inflate(ctx, R.layout.row_invited_members_action_bar_2, null);
                holder.selectAllView = (TextView) v.findViewById(R.id.tv_select);
            } else {
                v = View.inflate(ctx, R.layout.row_invited_members_action_bar, null);
            }

            TextView tvInvite = (TextView)v.findViewById(R.id.tv_title);
            tvInvite.setText(R.string.Invite);
            // The invite label, the icon and, when set in bindView, the bar itself all route to
            // onClick, which maps each id to onInviteClick.
            tvInvite.setOnClickListener(this);
            holder.actionBarLayout = (ViewGroup) v.findViewById(R.id.layout_content);
            v.findViewById(R.id.invite_member_icon).setOnClickListener(this);
        } else {
            v = View.inflate(ctx, R.layout.row_invited_members_for_settings, null);
            holder.avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_member_avatar);
            holder.nameView = (TextView) v.findViewById(R.id.tv_member_name);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.roleView = (TextView) v.findViewById(R.id.tv_member_role);
            holder.arrowView = (ImageView) v.findViewById(R.id.iv_arrow);
            holder.subtitleView = (TextView) v.findViewById(R.id.tv_team_members_count);
            holder.dividerView = v.findViewById(R.id.view_divide_line);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            holder.externalIndicator = (ImageView) v.findViewById(R.id.external_indicator);
        }
        v.setTag(holder);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select) {
            // Does not change any checked state here; the listener is expected to update items and
            // refresh the list.
            dispatchSelectAll(!allSelected);
        } else if (id == R.id.tv_title || id == R.id.invite_member_icon || id == R.id.layout_content) {
            if (listener != null) {
                listener.onInviteClick(v);
            }
        }
    }

    private void dispatchSelectAll(boolean selectAll) {
        if (listener != null) {
            listener.onSelectAllChanged(selectAll);
        }
    }

    // Returns true if the external indicator should be shown for a contact from another organization.
    private boolean isExternal(ContactInfo contact) {
        // All three conditions must hold, and a null contact gives false; the org ids are compared
        // with TextUtils.equals, so two null ids count as equal.
        return FeatureToggles.getInstance().getBoolean(R.bool.enable_external_indicator) && ProfileInteractorImpl.getInstance().isAdmin()
                && contact != null
                && !TextUtils.equals(contact.getOrgId(), ProfileInteractorImpl.getInstance().getOrgId());
    }
}

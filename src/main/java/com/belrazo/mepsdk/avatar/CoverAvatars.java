/*
 * Picks and draws the avatar cover for a peer, a binder, a meet or a plain group onto an
 * MXCoverView. Each show method tries a fixed cascade. First comes a defined cover picture, then
 * the single peer of a private or local conversation, then the relation peer when collaborators
 * exist. Otherwise it draws up to three members chosen by selectDisplayPeers as a group. Each
 * cover object stamps its key onto the view's tag when built and requests a download when no local
 * picture exists. When that download finishes it redraws only if the view still carries the same
 * tag, so a view reused for another cover is not overwritten.
 */
package com.belrazo.mepsdk.avatar;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.settings.FeatureFlags;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.common.framework.R;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverView.Builder;
import com.belrazo.mepsdk.widget.MXCoverView.CoverItem;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is a utility class that provide different utility methods to render view with a list of
 * covers that compose by avatar and name etc.
 */
public final class CoverAvatars {

    private static final String TAG = "CoverAvatars";
    /**
     * Orders members by ascending getSequence(). The show methods sort with it before picking
     * display peers, so the group shows the lowest-sequence members first.
     */
    private static final Comparator<Member> idComparator = new Comparator<Member>() {
        @Override
        public int compare(Member o1, Member o2) {
            return compareMembers(o1, o2);
        }

        public int compareMembers(Member object1, Member object2) {
            return Long.compare(object1.getSequence(), object2.getSequence());
        }
    };

    private CoverAvatars() {
        /* Can not be instantiated from outside. */
    }

    /**
     * When indicator is true the peer is also passed as the presence source, so its status icon is
     * drawn beside the avatar; when false no icon is drawn.
     */
    public static void showPeerCover(MXCoverView coverView, Contact peer, boolean indicator) {
        new PeerCover(peer, coverView, indicator ? peer : null).render();
    }

    /**
     * Show user binder cover or show peer or group cover if the binder has no defined cover picture
     * @param indicator True to show the count of members that are not displayed
     */
    public static void showBinderCover(MXCoverView coverView, UserBinder binder, boolean indicator) {
        // Meet binders get no cover from this method; nothing is called on the view.
        if (binder.isMeet()) {
            return;
        }

        // A binder with its own cover picture wins over every peer or group choice, and it is
        // drawn with no presence icon.
        if (binder.hasCover()) {
            new BinderCover(binder, coverView, null).render();
            return;
        }

        if (binder.isLocal() || binder.isConversation()) {
            Contact peer = findPrivateBinderPeer(binder);
            if (peer != null) {
                new PeerCover(peer, coverView, null).render();
                return;
            }
        }

        if (BelrazoCore.getInstance().getCollaboratorManager().hasCollaborators(binder)) {
            Contact peer = findBinderPeer(binder);
            if (peer != null) {
                new PeerCover(peer, coverView, null).render();
                return;
            }
        }

        // Members are sorted by sequence before selection, so the first three non-self members by
        // sequence are drawn.
        List<Member> members = binder.getBoardInfo().getMembers();
        Collections.sort(members, idComparator);

        List<Contact> candidates = selectDisplayPeers(members);
        // The overflow badge counts getTotalMembers() minus the number of peers shown; for example
        // 8 total with 3 shown gives "+5" when indicator is true.
        GroupCover.create(coverView, candidates, binder.getTotalMembers(), indicator).render();
    }

    public static void showMeetCover(MXCoverView coverView, BinderDetail meet, boolean indicator) {
        // Same cascade as showBinderCover, except that a meet always draws its own cover through
        // MeetCover and there is no hasCover check.
        if (meet.isMeet()) {
            new MeetCover(meet, coverView, null).render();
            return;
        }

        if (meet.isLocal() || meet.isConversation()) {
            Contact peer = findPrivateMeetPeer(meet);
            if (peer != null) {
                new PeerCover(peer, coverView, null).render();
                return;
            }
        }

        if (BelrazoCore.getInstance().getCollaboratorManager().hasCollaborators(meet)) {
            Contact peer = findMeetPeer(meet);
            if (peer != null) {
                new PeerCover(peer, coverView, null).render();
                return;
            }
        }

        List<Member> members = meet.getMembers();
        Collections.sort(members, idComparator);

        List<Contact> candidates = selectDisplayPeers(members);
        GroupCover.create(coverView, candidates, meet.getTotalMembers(), indicator).render();
    }

    /**
     * Set user binder cover.
     *
     * @param indicator Peer whose presence indicator is shown, or null for none
     */
    public static void showBinderCoverWithPeer(MXCoverView coverView, UserBinder binder, Contact indicator) {
        if (binder.isMeet()) {
            return;
        }

        if (binder.hasCover()) {
            // Unlike showBinderCover, the given indicator peer's presence icon is drawn on every
            // single-avatar path, including the binder's own cover.
            new BinderCover(binder, coverView, indicator).render();
            return;
        }

        if (binder.isLocal() || binder.isConversation()) {
            Contact peer = findPrivateBinderPeer(binder);
            if (peer != null) {
                new PeerCover(peer, coverView, indicator).render();
                return;
            }
        }

        if (BelrazoCore.getInstance().getCollaboratorManager().hasCollaborators(binder)) {
            Contact peer = findBinderPeer(binder);
            if (peer != null) {
                new PeerCover(peer, coverView, indicator).render();
                return;
            }
        }

        List<Member> members = binder.getBoardInfo().getMembers();
        Collections.sort(members, idComparator);

        List<Contact> candidates = selectDisplayPeers(members);
        // The two-argument create draws no overflow badge, so members beyond the three shown are
        // not signalled.
        GroupCover.create(coverView, candidates).render();
    }

    public static void showBinderCoverDefault(MXCoverView coverView, UserBinder binder) {
        showBinderCoverWithPeer(coverView, binder, null);
    }

    public static void showMeetCoverDefault(MXCoverView coverView, BinderDetail meet) {
        // Mirrors showMeetCover with no presence icon and no overflow badge.
        if (meet.isMeet()) {
            new MeetCover(meet, coverView, null).render();
            return;
        }

        if (meet.isLocal() || meet.isConversation()) {
            Contact peer = findPrivateMeetPeer(meet);
            if (peer != null) {
                new PeerCover(peer, coverView, null).render();
                return;
            }
        }

        if (BelrazoCore.getInstance().getCollaboratorManager().hasCollaborators(meet)) {
            Contact peer = findMeetPeer(meet);
            if (peer != null) {
                new PeerCover(peer, coverView, null).render();
                return;
            }
        }

        List<Member> members = meet.getMembers();
        Collections.sort(members, idComparator);

        List<Contact> candidates = selectDisplayPeers(members);
        GroupCover.create(coverView, candidates).render();

    }

    public static void showGroupCover(MXCoverView coverView, List<Contact> members) {
        // The contacts are used in the given order, with no sorting by sequence.
        List<Contact> candidates = selectDisplayPeers(members);
        GroupCover.create(coverView, candidates).render();
    }

    /**
     * Select up to 3 peers to show, adding myself only if there are fewer than 3 others
     *
     * @param peers List of peer candidates
     * @return List of peers
     */
    private static List<Contact> selectDisplayPeers(List<? extends Contact> peers) {
        // Capacity 3 matches the cap enforced in the loop.
        ArrayList<Contact> displayPeers = new ArrayList<>(3);
        // Holds the current user if met before the cap is reached; it is appended only when fewer
        // than three others were found.
        Contact dup = null;
        for (Contact m : peers) {
            if (m.isMyself()) {
                dup = m;
                continue;
            }
            displayPeers.add(m);
            if (displayPeers.size() == 3) {
                break;
            }
        }
        // For [me, A, B] the result is [A, B, me]; for [A, me, B, C, D] it is [A, B, C]; an empty
        // input gives an empty list.
        if (displayPeers.size() < 3 && dup != null) {
            displayPeers.add(dup);
        }
        return displayPeers;
    }

    /**
     * Find binder relation conversation peer
     */
    public static Contact findBinderPeer(UserBinder binder) {
        Contact peer = null;
        // An active binder asks the contact manager for its peer; the inactive branch picks from
        // the member list instead.
        if (!binder.isInactive()) {
            peer = BelrazoCore.getInstance().getContactManager().getPeer(binder);
        } else {
            // If the conversation is inactive, try to find the first external user to display
            if (!ProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
                // An internal current user is shown the first external member in list order; if
                // there is none, peer stays null.
                for (Member m : binder.getBoardInfo().getMembers()) {
                    if (m.isExternalUser()) {
                        peer = m;
                        break;
                    }
                }
            } else {
                // Try to find the relation peer
                peer = BinderNameFormatter.findRelationPeer(binder);
                if (peer == null) {
                    // Use current member
                    peer = binder.getCurrentMember();
                }
            }
        }
        // The show methods in this class treat null as a miss and fall through to the group cover;
        // the warning records the board id.
        if (peer == null) {
            Log.w(TAG, "Can not find peer from my relation conversation(id={})", binder.getBoardId());
        }
        return peer;
    }

    /**
     * Find meet relation conversation peer
     */
    public static Contact findMeetPeer(BinderDetail meet) {
        Contact peer = null;
        // Same lookup as findBinderPeer, using the meet's member list and findMeetRelationPeer.
        if (!meet.isInactive()) {
            peer = BelrazoCore.getInstance().getContactManager().getPeer(meet);
        } else {
            // If the conversation is inactive, try to find the first external user to display
            if (!ProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
                List<Member> members = meet.getMembers();
                for (Member m : members) {
                    if (m.isExternalUser()) {
                        peer = m;
                        break;
                    }
                }
            } else {
                // Try to find the relation peer
                peer = BinderNameFormatter.findMeetRelationPeer(meet);
                if (peer == null) {
                    // Use current member
                    peer = meet.getCurrentMember();
                }
            }
        }
        if (peer == null) {
            Log.w(TAG, "Can not find peer from my relation conversation(id={})", meet.getBoardId());
        }
        return peer;
    }

    /**
     * Returns the first member in list order that is not the current user. It returns null when
     * the list is empty or holds only the current user, and the show methods then try the
     * collaborator path and then the group cover.
     */
    private static Contact findPrivateBinderPeer(UserBinder binder) {
        Member member = null;
        List<Member> members = binder.getBoardInfo().getMembers();
        for (Member m : members) {
            if (!m.isMyself()) {
                member = m;
                break;
            }
        }
        if (member == null) {
            Log.d(TAG, "Can not find peer from my private conversation(id={})", binder.getBoardId());
        }
        return member;
    }

    /**
     * Meet counterpart of findPrivateBinderPeer, reading meet.getMembers().
     */
    private static Contact findPrivateMeetPeer(BinderDetail meet) {
        Member member = null;
        List<Member> members = meet.getMembers();
        for (Member m : members) {
            if (!m.isMyself()) {
                member = m;
                break;
            }
        }
        if (member == null) {
            Log.d(TAG, "Can not find peer from my private conversation(id={})", meet.getBoardId());
        }
        return member;
    }

    /**
     * Download callback base class; only a finished download causes a redraw, and failures and
     * progress are ignored.
     */
    private static abstract class BaseAvatarCover implements BaseEntity.DownloadCallback {

        /**
         * The view this cover draws into; its tag is compared against coverKey() to detect that
         * the view now shows something else.
         */
        MXCoverView coverView;

        BaseAvatarCover(MXCoverView coverView) {
            this.coverView = coverView;
        }

        /**
         * render draws into coverView; coverKey identifies the content so late download callbacks
         * can be matched against the view's current tag.
         */
        abstract void render();
        abstract String coverKey();

        @Override
        public void onFailure(String eid, int errorCode, String message) {

        }

        @Override
        public void onProgress(String eid, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onSuccess(String eid, String path) {
            // A finished download redraws only when the view's tag still equals this cover's key.
            // If the view has since been bound to another binder or peer, the late result is
            // ignored rather than painted over the new content.
            if (coverKey().equals(coverView.getTag())) {
                render();
            }
        }
    }

    /**
     * Draws up to three member avatars plus an optional overflow badge. The same object is the
     * download callback for every peer lacking a picture.
     */
    private static final class GroupCover extends BaseAvatarCover {

        final List<Contact> peers;
        final boolean withCount;
        final boolean showOverflow;
        /**
         * Full member count used for the badge; the two-argument factory sets it to peers.size(),
         * which can never yield an overflow.
         */
        final int totalCount;

        private GroupCover(MXCoverView coverView, List<Contact> peers, boolean withCount, int totalCount, boolean showOverflow) {
            super(coverView);
            this.peers = peers;
            this.withCount = withCount;
            this.totalCount = totalCount;
            this.showOverflow = showOverflow;
            // Set after all fields are assigned because coverKey() reads peers.
            coverView.setTag(coverKey());
        }

        static GroupCover create(MXCoverView coverView, List<Contact> peers) {
            return new GroupCover(coverView, peers, false, peers.size(), false);
        }

        static GroupCover create(MXCoverView coverView, List<Contact> peers, int totalCount, boolean showOverflow) {
            return new GroupCover(coverView, peers, true, totalCount, showOverflow);
        }

        @Override
        void render() {
            // Capacity 4 covers three avatars and one overflow badge.
            final List<CoverItem> items = new ArrayList<>(4);
            CoverItem item;
            for (Contact peer : peers) {
                Builder builder = new Builder();
                String path = peer.getPicture();
                if (!TextUtils.isEmpty(path)) {
                    builder.setAvatarFile(new File(path));
                } else {
                    builder.setAvatarRes(R.drawable.user_default_avatar);
                    // The default avatar is shown now; each finished download triggers onSuccess,
                    // which re-renders the whole group.
                    peer.downloadPicture(this);
                }
                item = builder.build();
                items.add(item);

                // Caps avatars at three even if the list passed in is longer.
                if (items.size() == 3) {
                    break;
                }
            }

            if (withCount) {
                if (showOverflow) {
                    // Uses peers.size(), not the number of drawn items. For 15 total and 3 peers,
                    // remaining is 12 and shows "9+"; for 5 total it shows "+2"; zero or less adds
                    // nothing.
                    int remaining = this.totalCount - peers.size();
                    if (remaining > 0) {
                        String overflow = remaining > 9 ? "9+" : "+" + remaining;
                        Builder builder = new Builder();
                        builder.setName(overflow);
                        builder.setShowBackground(false);
                        items.add(builder.build());
                    }
                }
                coverView.setMembers(items);
            } else {
                coverView.setMembers(items);
            }
        }

        @Override
        String coverKey() {
            // Concatenates user ids with no separator; an empty peer list gives an empty key.
            StringBuilder builder = new StringBuilder();
            for (Contact peer : peers) {
                builder.append(peer.getUserId());
            }
            return builder.toString();
        }
    }

    /**
     * Shared single-avatar drawing: a local file when a path exists, otherwise a default item plus
     * a download request.
     */
    private static abstract class AbstractAvatarCover extends BaseAvatarCover {

        /**
         * Source of the presence icon only; null means no icon. The drawn picture comes from the
         * subclass.
         */
        final Contact peer;

        AbstractAvatarCover(MXCoverView coverView, Contact peer) {
            super(coverView);
            this.peer = peer;

        }

        abstract String avatarPath();
        abstract CoverItem defaultCover();
        abstract void registerListener();

        @Override
        void render() {
            CoverItem item;
            String path = avatarPath();
            if (!TextUtils.isEmpty(path)) {
                Builder builder = new Builder();
                builder.setAvatarFile(new File(path));
                item = builder.build();
            } else {
                item = defaultCover();
                // The callback passed by registerListener is this object, so completion returns
                // through onSuccess to render.
                registerListener();
            }
            // 0 is passed when there is no presence peer or the status maps to no drawable.
            int indicatorResId = peer != null ? presenceIconRes(peer.getPresenceStatus()) : 0;
            coverView.setMember(item, indicatorResId);
        }
    }

    /**
     * Draws one contact's avatar: peerRef supplies picture and key, while the inherited peer
     * supplies only the presence icon, and the two may be the same contact.
     */
    private static final class PeerCover extends AbstractAvatarCover {
        final Contact peerRef;

        PeerCover(Contact peerRef, MXCoverView coverView, Contact peer) {
            super(coverView, peer);
            this.peerRef = peerRef;
            // Called after peerRef is set; calling it from the base constructor would read a null
            // peerRef.
            coverView.setTag(coverKey());
        }

        @Override
        String avatarPath() {
            return peerRef.getPicture();
        }

        @Override
        CoverItem defaultCover() {
            Builder builder = new Builder();
            builder.setAvatarRes(R.drawable.user_default_avatar);
            return builder.build();
        }

        @Override
        void registerListener() {
            peerRef.downloadPicture(this);
        }

        @Override
        String coverKey() {
            return peerRef.getUserId();
        }

    }

    /**
     * Draws a binder's own cover picture, keyed by board id; with no cover path it shows a default
     * item and calls downloadCover.
     */
    private static final class BinderCover extends AbstractAvatarCover {
        final UserBinder binder;

        BinderCover(UserBinder binder, MXCoverView coverView, Contact peer) {
            super(coverView, peer);
            this.binder = binder;
            coverView.setTag(coverKey());
        }

        @Override
        String avatarPath() {
            return binder.getCoverPath();
        }

        @Override
        CoverItem defaultCover() {
            Builder builder = new Builder();
            builder.setAvatarFile(new File(FeatureFlags.getInstance().getAppKey()));
            return builder.build();
        }

        @Override
        void registerListener() {
            binder.downloadCover(this);
        }

        @Override
        String coverKey() {
            return binder.getBoardId();
        }
    }

    /**
     * BinderDetail counterpart of BinderCover, fetching through loadCover.
     */
    private static final class MeetCover extends AbstractAvatarCover {
        final BinderDetail meet;

        MeetCover(BinderDetail meet, MXCoverView coverView, Contact peer) {
            super(coverView, peer);
            this.meet = meet;
            coverView.setTag(coverKey());
        }

        @Override
        String avatarPath() {
            return meet.getCoverPath();
        }

        @Override
        CoverItem defaultCover() {
            Builder builder = new Builder();
            builder.setAvatarFile(new File(FeatureFlags.getInstance().getAppKey()));
            return builder.build();
        }

        @Override
        void registerListener() {
            meet.loadCover(this);
        }

        @Override
        String coverKey() {
            return meet.getBoardId();
        }
    }

    /**
     * Maps a presence status code to an indicator drawable. Codes 300 and 400 share the offline
     * icon, and any code not listed returns 0.
     */
    private static int presenceIconRes(int presenceStatus) {
        int resId = 0;
        switch (presenceStatus) {
            case 100:
                resId = R.drawable.ic_presence_available_indicator;
                break;
            case 300:
            case 400:
                resId = R.drawable.ic_presence_offline_indicator;
                break;
            case 200:
                resId = R.drawable.ic_presence_busy_indicator;
                break;
            default:
                // No indicator
                break;
        }
        return resId;
    }
}

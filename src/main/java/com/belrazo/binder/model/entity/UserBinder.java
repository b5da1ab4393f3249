/*
 * User-level view of a binder. Most getters read stored properties by key, while the board IDs,
 * the meet flag and the transaction flag are cached on first read whatever the settings. Meet
 * timing, topic, session key, member count and member lists use a second cache that is consulted
 * only while cacheEnabled is true. clearCache empties that second cache, and setCacheEnabled calls
 * it on every change. Board info, category and record resource objects are rebuilt whenever the ID
 * they point to changes.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.ActionCallback;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import org.apache.commons.lang3.StringUtils;

public class UserBinder extends BaseEntity {
    /**
     * Cached on the first read of board_id; a null value is read again each time, setBoardId
     * overrides it, and clearCache leaves it alone.
     */
    private AtomicReference<String> boardId = new AtomicReference<>();
    private AtomicReference<String> innerBoardId = new AtomicReference<>();
    /**
     * Filled on the first isMeet call and not reset by clearCache; setMeet can override it, and
     * passing null forces a fresh read.
     */
    private AtomicReference<Boolean> meetCache = new AtomicReference<>();
    /**
     * The fields from here to membersCache are consulted only while cacheEnabled is true, and
     * clearCache resets them all. setLastFeedTimestamp writes lastFeedCache either way, but the
     * getter ignores that value while caching is off.
     */
    private AtomicReference<Long> lastFeedCache = new AtomicReference<>();
    private AtomicReference<String> topicCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetStartedCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetEndedCache = new AtomicReference<>();
    private AtomicReference<Long> meetStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> meetEndTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTimeCache = new AtomicReference<>();
    private AtomicReference<Member> currentMemberCache = new AtomicReference<>();
    private AtomicReference<String> meetSessionKeyCache = new AtomicReference<>();
    private AtomicReference<Integer> totalMembersCache = new AtomicReference<>();
    private AtomicReference<List<Member>> membersCache = new AtomicReference<>();
    /**
     * A plain Boolean, filled on the first isTransaction call and never reset.
     */
    private Boolean transactionCache;
    /**
     * Off by default, so the caches above stay unused until setCacheEnabled(true) is called.
     */
    private boolean cacheEnabled = false;
    /**
     * Non-empty while a cover download is in progress.
     */
    private String coverKey;
    private RecordResource recordResource;
    private BinderCategory category;
    private BoardInfo boardInfo;

    public UserBinder() {
        super();
    }

    public UserBinder(String objectId, String id) {
        super(objectId, id);
    }

    public String getBoardId() {
        if (boardId.get() == null) {
            boardId.set(super.getStringProperty("board_id"));
        }
        return boardId.get();
    }

    public void setBoardId(String boardId) {
        this.boardId.set(boardId);
    }

    public String getMeetOriginalBoardId() {
        return super.getStringProperty("meet_original_board_id");
    }

    public String getDisplayName() {
        // A meet with a non-empty topic shows the topic; any other meet, and every non-meet
        // binder, uses the stored name.
        if (isMeet()) {
            String topic = getMeetTopic();
            if (!TextUtils.isEmpty(topic)) {
                return topic;
            }
        }
        return super.getStringProperty("name");
    }

    public int getStatus() {
        return super.getIntProperty("status");
    }

    public int getTotalTodos() {
        // The long property is narrowed by a plain cast, so a value above Integer.MAX_VALUE wraps.
        return (int) super.getLongProperty("total_todos");
    }

    public int getTotalOpenTodos() {
        return (int) super.getLongProperty("total_open_todos");
    }

    public int getInfoCount() {
        BoardInfo info = getBoardInfo();
        return info != null ? info.getInfoCount() : 0;
    }

    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    public long getLastFeedTimestamp() {
        // With caching on, the first read is kept until clearCache or setLastFeedTimestamp; with
        // caching off, the property is read on each call.
        if (cacheEnabled) {
            if (lastFeedCache.get() == null) {
                lastFeedCache.set(super.getLongProperty("last_feed_timestamp"));
            }
            return lastFeedCache.get();
        } else {
            return super.getLongProperty("last_feed_timestamp");
        }
    }

    public void setLastFeedTimestamp(Long value) {
        lastFeedCache.set(value);
    }

    public boolean isFavorite() {
        return super.getBooleanProperty("is_favorite");
    }

    public int getFeedUnreadCount() {
        return (int) super.getLongProperty("feed_unread_count");
    }

    public boolean isMeet() {
        if (meetCache.get() == null) {
            meetCache.set(super.getBooleanProperty("is_meet"));
        }
        return meetCache.get();
    }

    public void setMeet(Boolean meet) {
        meetCache.set(meet);
    }

    public boolean isRecurringMeet() {
        return super.getBooleanProperty("is_recurring_meet");
    }

    public String getRrule() {
        return super.getStringProperty("rrule");
    }

    public boolean isMeetStarted() {
        // Same cache-or-read pattern as getLastFeedTimestamp, which the meet getters below also
        // follow.
        if (cacheEnabled) {
            if (meetStartedCache.get() == null) {
                meetStartedCache.set(super.getBooleanProperty("is_meet_started"));
            }
            return meetStartedCache.get();
        } else {
            return super.getBooleanProperty("is_meet_started");
        }
    }

    public boolean isMeetEnded() {
        if (cacheEnabled) {
            if (meetEndedCache.get() == null) {
                meetEndedCache.set(super.getBooleanProperty("is_meet_ended"));
            }
            return meetEndedCache.get();
        } else {
            return super.getBooleanProperty("is_meet_ended");
        }
    }

    public long getMeetStartTime() {
        if (cacheEnabled) {
            if (meetStartTimeCache.get() == null) {
                meetStartTimeCache.set(super.getLongProperty("meet_start_time"));
            }
            return meetStartTimeCache.get();
        } else {
            return super.getLongProperty("meet_start_time");
        }
    }

    public long getMeetEndTime() {
        if (cacheEnabled) {
            if (meetEndTimeCache.get() == null) {
                meetEndTimeCache.set(super.getLongProperty("meet_end_time"));
            }
            return meetEndTimeCache.get();
        } else {
            return super.getLongProperty("meet_end_time");
        }
    }

    public long getScheduledStartTime() {
        if (cacheEnabled) {
            if (scheduledStartTimeCache.get() == null) {
                scheduledStartTimeCache.set(super.getLongProperty("scheduled_start_time"));
            }
            return scheduledStartTimeCache.get();
        } else {
            return super.getLongProperty("scheduled_start_time");
        }
    }

    public long getScheduledEndTime() {
        if (cacheEnabled) {
            if (scheduledEndTimeCache.get() == null) {
                scheduledEndTimeCache.set(super.getLongProperty("scheduled_end_time"));
            }
            return scheduledEndTimeCache.get();
        } else {
            return super.getLongProperty("scheduled_end_time");
        }
    }

    public String getMeetSessionKey() {
        if (cacheEnabled) {
            if (meetSessionKeyCache.get() == null) {
                meetSessionKeyCache.set(super.getStringProperty("meet_session_key"));
            }
            return meetSessionKeyCache.get();
        } else {
            return super.getStringProperty("meet_session_key");
        }
    }

    public String getMeetAgenda() {
        return super.getStringProperty("meet_agenda");
    }

    /** Whether the meet is recorded from its start. */
    public boolean isAutoRecord() {
        return super.getBooleanProperty("auto_record");
    }

    public String getMeetUrl() {
        return super.getStringProperty("meet_url");
    }

    public RecordResource getMeetRecordResource() {
        String boardId = getInnerBoardId();
        // The record file ID is looked up on the inner board through ApiClient with an empty item
        // ID, not through this entity's own properties.
        String fileId = ApiClient.queryProperty(boardId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(fileId)) {
            // The existing RecordResource is kept while the file ID is unchanged, so callers get
            // the same instance; a new ID replaces it and an empty ID sets it to null.
            if (recordResource == null || (!StringUtils.equals(recordResource.getId(), fileId))) {
                recordResource = new RecordResource();
                recordResource.setId(fileId);
                recordResource.setObjectId(boardId);
            }
        } else {
            recordResource = null;
        }
        return recordResource;
    }

    public boolean isOwner() {
        return super.getBooleanProperty("is_owner");
    }

    public Member getCurrentMember() {
        if (cacheEnabled) {
            if (currentMemberCache.get() == null) {
                // With caching on, the member from the first board-info lookup is kept; with
                // caching off, each call asks board info again.
                currentMemberCache.set(getBoardInfo().getCurrentMember());
            }
            return currentMemberCache.get();
        } else {
            return getBoardInfo().getCurrentMember();
        }
    }

    public boolean isConversation() {
        return getBooleanProperty("isconversation");
    }

    public String getCoverPath() {
        return super.getStringProperty("cover_path");
    }

    public void downloadCover(DownloadCallback callback) {
        // Only one cover download runs at a time: the key is set before the request and released
        // when the response is finished. Calls made in between are dropped and their callback is
        // not notified.
        if (StringUtils.isEmpty(coverKey)) {
            coverKey = UUID.randomUUID().toString();
            super.downloadResource("cover_path", coverKey, new ActionCallback("cover_path", callback) {
                @Override
                public void onResponse(Response resp, String localPath) {
                    super.onResponse(resp, localPath);
                    if (resp.isFinished()) {
                        coverKey = null;
                    }
                }
            });
        }
    }

    public long getAccessedTime() {
        return super.getLongProperty("accessed_time");
    }

    public int getAccessType() {
        return super.getIntProperty("access_type");
    }

    public boolean hasCover() {
        return super.getBooleanProperty("has_cover");
    }

    public int getTotalMembers() {
        if (cacheEnabled) {
            if (totalMembersCache.get() == null) {
                totalMembersCache.set((int) super.getLongProperty("total_members"));
            }
            return totalMembersCache.get();
        } else {
            return (int) super.getLongProperty("total_members");
        }
    }

    public boolean isJbhMeet() {
        return super.getBooleanProperty("is_jbh_meet");
    }

    public String getMeetTopic() {
        if (cacheEnabled) {
            if (topicCache.get() == null) {
                topicCache.set(super.getStringProperty("meet_topic"));
            }
            return topicCache.get();
        } else {
            return super.getStringProperty("meet_topic");
        }
    }

    public BoardInfo getBoardInfo() {
        // A non-empty inner board ID reuses the cached BoardInfo while its object ID matches. An
        // empty ID gives a new BoardInfo with no object ID on every call.
        String boardId = getInnerBoardId();
        // XXX avoid empty inner board ID
        if (StringUtils.isNotEmpty(boardId)) {
            if ((boardInfo == null) || (!StringUtils.equals(boardInfo.getObjectId(), boardId))) {
                boardInfo = new BoardInfo();
                boardInfo.setObjectId(boardId);
            }
        } else {
            boardInfo = new BoardInfo();
        }
        return boardInfo;
    }

    public boolean isAccessible() {
        // Needs an access type of 200 or more and the binder not inactive; e.g. type 200 with
        // is_inactive false is accessible, while type 100 is not.
        return getAccessType() >= 200 && !isInactive();
    }

    public BinderCategory getCategory() {
        // Same keep-while-ID-matches pattern as getBoardInfo, keyed by the category property; the
        // category shares this binder's object ID.
        String categoryId = super.getStringProperty("category");
        if (!StringUtils.isEmpty(categoryId)) {
            if (category == null || !StringUtils.equals(category.getId(), categoryId)) {
                category = new BinderCategory();
                category.setId(categoryId);
                category.setObjectId(objectId);
            }
        } else {
            category = null;
        }

        return category;
    }

    public void clearUnreadBadge(ApiBase.Callback<Void> listener) {
        // Org public boards hand off to a PublicBoard built from this binder. Other binders send a
        // clear request for this user board ID on the binder's object ID, and the listener, which
        // may be null, gets SUCCESS or the server's error.
        if (isOrgPublicBoard()) {
            PublicBoard.fromPublicBoard(this).clearUnreadBadge(listener);
        } else {
            Request req = new Request("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(objectId);
            req.addParam("userboard_id", id);

            ApiClient.sendRequest(req, new Sdk.ResponseHandler() {
                @Override
                public void onResponse(Response res, String requestId) {
                    if (res.getStatus() == Response.Status.SUCCESS) {
                        if (null != listener) {
                            listener.onCompleted(null);
                        }
                    } else {
                        if (null != listener) {
                            listener.onError(res.getErrorCode(), res.getErrorMessage());
                        }
                    }
                }
            });
        }
    }

    public boolean isCallFlagSet() {
        // A flag counts only when a tag is named API_MXCallFlag and its value is exactly the
        // string "true"; hasCallFlag below needs only the name.
        List<Tag> tags = getTags();
        if (null != tags) {
            for (Tag tag : tags) {
                if (tag != null && "API_MXCallFlag".equals(tag.getName()) && Boolean.TRUE.toString().equals(tag.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasCallFlag() {
        List<Tag> tags = getTags();
        if (null != tags) {
            for (Tag tag : tags) {
                // Here any value counts, as long as a non-null tag has the name.
                if (tag != null && "API_MXCallFlag".equals(tag.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Tag> getTags() {
        // Asks for the tags property of the inner board; the handler adds one Tag per listed
        // entry, setting its ID and using the inner board ID as object ID.
        final List<Tag> tags = new ArrayList<>();
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        String boardId = getInnerBoardId();
        req.setObjectId(boardId);
        req.addParam("property", "tags");
        ApiClient.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response res, String requestId) {
                // A failed reply, a null body or a missing tags list adds nothing.
                if (res.isSuccess()) {
                    PasswordPolicy data = res.getData();
                    if (data != null) {
                        List<PasswordPolicy> tagList = data.getList("tags");
                        if (tagList != null) {
                            for (PasswordPolicy tagMap : tagList) {
                                Tag tag = new Tag();
                                tag.setId(tagMap.getString("id"));
                                tag.setObjectId(boardId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });

        return tags;
    }

    public boolean isExternal() {
        // True only when the current profile is an admin and is_external is set.
        return ProfileInteractorImpl.getInstance().isAdmin() && super.getBooleanProperty("is_external");
    }

    public long getBoardTotalSignatures() {
        return super.getLongProperty("board_total_signatures");
    }

    public long getUserBoardWaitingSignatures() {
        return super.getLongProperty("user_board_waiting_signatures");
    }

    public String getInnerBoardId() {
        if (innerBoardId.get() == null) {
            innerBoardId.set(super.getStringProperty("inner_board_id"));
        }
        return innerBoardId.get();
    }

    public void setInnerBoardId(String innerBoardId) {
        this.innerBoardId.set(innerBoardId);
    }

    public UserBinder copyAsRecurrence() {
        // The copy keeps only this binder's object ID and uses the original recurrent meet user
        // board as its item ID; none of this object's caches carry over.
        UserBinder recur = new UserBinder();
        recur.setObjectId(getObjectId());
        String recurMeetUb = super.getStringProperty("original_recurrent_meet_userboard");
        recur.setId(recurMeetUb);
        return recur;
    }

    public int getPushNotificationLevel() {
        return super.getIntProperty("push_notification_level");
    }

    public List<Member> getMembers() {
        if (cacheEnabled) {
            if (membersCache.get() == null) {
                // The cached list is the one board info first returned; later member changes show
                // only after clearCache.
                membersCache.set(getBoardInfo().getMembers());
            }
            return membersCache.get();
        } else {
            return getBoardInfo().getMembers();
        }
    }

    public void setCacheEnabled(boolean enabled) {
        // Clearing on every toggle means no cached value survives switching caching off and back
        // on.
        this.cacheEnabled = enabled;
        clearCache();
    }

    public boolean isOrgPublicBoard() {
        return super.getBooleanProperty("is_org_public_board");
    }

    public boolean isRelation() {
        return getBooleanProperty("is_relation");
    }

    public boolean isInactive() {
        return getBooleanProperty("is_inactive");
    }

    public boolean isVisibleInList() {
        // Meets and relation binders are left out of lists.
        return !isMeet() && !isRelation();
    }

    public List<BinderTransaction> getTransactions() {
        final String tag = UserBinder.class.getSimpleName();
        // The ArraySet drops duplicate transactions, judged by BinderTransaction.equals, before
        // the result is copied into a list.
        final Collection<BinderTransaction> transactions = new android.support.v4.util.ArraySet<>();

        // Transactions are listed on the inner board, not on board_id.
        final String boardId = getInnerBoardId();
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(boardId);
        req.addParam("property", "transactions");
        Log.d(tag, "retrieveTransactions, req={}", req);

        ApiClient.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response res, String requestId) {
                if (res.isSuccess()) {
                    // On failure the set gets nothing and only a warning is logged.
                    transactions.addAll(parseTransactions(res.getData()));
                    Log.d(tag, "retrieveTransactions, transactions={}", transactions.toArray());
                } else {
                    Log.w(tag, "retrieveTransactions failed, code={}, msg={}", res.getErrorCode(), res.getErrorMessage());
                }
            }

            private Collection<BinderTransaction> parseTransactions(PasswordPolicy body) {
                final Collection<BinderTransaction> transactions = new ArrayList<>();
                // A null body or a missing list gives an empty collection rather than an error.
                if (null != body) {
                    List<PasswordPolicy> transactionList = body.getList("transactions");
                    if (null != transactionList) {
                        for (PasswordPolicy map : transactionList) {
                            String id = map.getString("id");
                            // Each entry becomes a transaction bound to this binder, so its object
                            // ID is the binder's inner board ID.
                            transactions.add(BinderTransaction.of(UserBinder.this, id));
                        }
                    }
                }

                return transactions;
            }
        });

        // A new list is returned, so callers never hold the set itself.
        return new ArrayList<>(transactions);
    }

    public void clearCache() {
        lastFeedCache.set(null);
        topicCache.set(null);
        meetStartedCache.set(null);
        meetEndedCache.set(null);
        meetStartTimeCache.set(null);
        meetEndTimeCache.set(null);
        scheduledStartTimeCache.set(null);
        scheduledEndTimeCache.set(null);
        currentMemberCache.set(null);
        meetSessionKeyCache.set(null);
        totalMembersCache.set(null);
        membersCache.set(null);
    }

    public boolean isLocal() {
        return super.getBooleanProperty("is_local");
    }

    public boolean isTransaction() {
        if (transactionCache == null) {
            transactionCache = getBooleanProperty("is_transaction");
        }
        return transactionCache;
    }

    public long getInactiveTime() {
        return getLongProperty("inactive_time");
    }

    @Override
    public String toString() {
        // getBoardId may read and cache board_id as a side effect of printing.
        return "UserBinder{" +
                "mItemId='" + id + '\'' +
                ", mBinderId='" + getBoardId() + '\'' +
                '}';
    }

    /** The owner's membership status (0 once joined), or -1 when the binder has no owner. */
    public int getOwnerStatus() {
        Member owner = getBoardInfo().getOwner();
        return owner == null ? -1 : owner.getStatus();
    }

    public boolean isArchived() {
        return getBooleanProperty("is_archived");
    }

    /** A conversation between the org and a client: a relation binder. */
    public boolean isClientConversation() {
        return isRelation();
    }
}

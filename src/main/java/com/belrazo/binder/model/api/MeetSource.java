package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * The current user's meets (scheduled and instant) and their changes.
 */
public interface MeetSource extends ApiBase {

    interface MeetListener {
        void onMeetsCreated(List<UserBinder> meets);

        void onMeetsDeleted(List<UserBinder> meets);

        void onMeetsUpdated(List<UserBinder> meets);
    }

    /** Hears the user's meets being created, updated and deleted. */
    void addListener(MeetListener listener);

    void fetchMeets(Callback<Collection<UserBinder>> callback);

    /** The meets scheduled to start from fromTime up to toTime (milliseconds). */
    void fetchMeetsInRange(long fromTime, long toTime, Callback<Collection<UserBinder>> callback);

    void release();
}

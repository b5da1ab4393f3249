package com.belrazo.mepsdk.meet.details;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * The meet details screen, as its presenter drives it.
 */
public interface MeetDetailsView extends BaseView {
    void refreshFirstItem();

    void updateRecordings(boolean show);

    void updateHost(Member host);

    void updateAttendees(List list);

    void showShareLink(String link);

    void onShareLinkFailed();

    void showCopying();

    void onCopySuccess();

    void onForwardFailed(int errorCode, String errorMsg);

    /** The meet is gone (deleted, or declined): the screen closes. */
    void close();
}

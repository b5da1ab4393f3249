/*
 * Checks that ScheduleMeetPresenterImpl refuses a meet whose end comes before its start. Each test
 * gets a new presenter, initialized with the current time and attached to a view stub that records
 * its callbacks. The test submits the meet and then compares two things against their state before
 * the call: the recorded callbacks and the signed-in user's board list.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The schedule presenter's own check of a meet's times, behind the form's. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetPresenterImplTest {
    /**
     * Holds one short tag per view callback, in call order, so a test can check both which
     * callbacks fired and which came first. Only four of the stub's callbacks write here; the rest
     * do nothing.
     */
    private final List<String> shown = new ArrayList<>();
    private final ScheduleMeetView view = new ScheduleMeetView() {
        public void showMeetInfo(MeetInfo info, String topic) {
            shown.add("info " + topic);
        }

        public void showScheduleSuccess() {
            shown.add("scheduled");
        }

        public void closeScreen() {
            shown.add("closed");
        }

        // The tag keeps only the code, so errors are matched by number. The message-only showError
        // overload below records nothing.
        public void showError(int code, String message) {
            shown.add("error " + code);
        }

        public void onInviteesChanged(List<ContactInfo> invitees) {
        }

        public void showProgress() {
        }

        public void hideProgress() {
        }

        public void showError(String message) {
        }
    };
    private ScheduleMeetPresenterImpl presenter;

    @Before
    public void setUp() {
        // setUp runs in the same order for every test: application context, sign-in, then a fresh
        // presenter initialized with the current time before the view is attached.
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        presenter = new ScheduleMeetPresenterImpl();
        presenter.initialize(System.currentTimeMillis());
        presenter.attachView(view);
    }

    /**
     * Agenda and auto-record are fixed, so a test varies only the name and the two instants, given
     * in epoch milliseconds.
     */
    private static MeetInfo meet(String name, long start, long end) {
        MeetInfo info = new MeetInfo();
        info.setName(name);
        info.setAgenda("Numbers for Q3");
        info.setStartTime(new Date(start));
        info.setEndTime(new Date(end));
        info.setAutoRecord(true);
        return info;
    }

    @Test
    public void aMeetEndingBeforeItStartsIsNotScheduled() {
        // Start is one hour ahead and the end one minute before it. For example, with now = T,
        // start is T+3600000 and end is T+3540000. Both lie in the future, so only the order of
        // the two times is wrong.
        long start = System.currentTimeMillis() + 3600000;
        // The board list is taken before scheduling, so the equality below shows that no board was
        // added by the refused meet.
        List<String> before = BoardRequestClient.getSdk().getListProperty("u-alice", "", "boards");
        presenter.scheduleMeet(meet("Backwards", start, start - 60000), new ArrayList<ContactInfo>(), null, null);
        LocalServer.idle();
        assertFalse(shown.contains("scheduled"));
        assertEquals(before, BoardRequestClient.getSdk().getListProperty("u-alice", "", "boards"));
        // The first recorded callback must be showMeetInfo, so no error, success or close tag came
        // ahead of it.
        assertTrue(shown.get(0).startsWith("info"));
    }
}

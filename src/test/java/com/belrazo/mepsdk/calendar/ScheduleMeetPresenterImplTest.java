package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Scheduling a meet as the schedule form submits it (the form waits for the invite picker to compile). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetPresenterImplTest {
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
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        presenter = new ScheduleMeetPresenterImpl();
        presenter.initialize(System.currentTimeMillis());
        presenter.attachView(view);
    }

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
    public void schedulesTheMeetAndInvitesTheContacts() {
        long start = System.currentTimeMillis() + 3600000;
        presenter.scheduleMeet(meet("Budget", start, start + 1800000),
                Collections.singletonList(new ContactInfo(new SimpleContact("u-bob", ""))), null, null);
        LocalServer.idle();
        assertEquals("scheduled", shown.get(1));
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        String meet = null;
        for (String board : bob.getListProperty("u-bob", "", "boards")) {
            meet = "Budget".equals(bob.getStringProperty(board, "", "meet_topic")) ? board : meet;
        }
        assertEquals("Numbers for Q3", bob.getStringProperty(meet, "", "meet_agenda"));
        assertEquals("10", bob.getStringProperty("u-bob", meet, "status"));
    }

    @Test
    public void aMeetEndingBeforeItStartsIsNotScheduled() {
        long start = System.currentTimeMillis() + 3600000;
        List<String> before = BoardRequestClient.getSdk().getListProperty("u-alice", "", "boards");
        presenter.scheduleMeet(meet("Backwards", start, start - 60000), new ArrayList<ContactInfo>(), null, null);
        LocalServer.idle();
        assertFalse(shown.contains("scheduled"));
        assertEquals(before, BoardRequestClient.getSdk().getListProperty("u-alice", "", "boards"));
        assertTrue(shown.get(0).startsWith("info"));
    }
}

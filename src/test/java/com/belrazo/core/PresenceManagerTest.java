/*
 * Checks Alice's presence by reading her status before and after setting it, then letting an
 * out-of-office window switch it, then clearing that window. A listener records each status it is
 * told of along the way.
 */
package com.belrazo.core;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresenceManagerTest {

    @Test
    public void setsAndReadsPresenceAndOutOfOffice() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        PresenceManager presence = BelrazoCore.getInstance().getPresenceManager();
        final List<OutOfOfficeStatus.Status> heard = new ArrayList<>();
        presence.addPresenceListener(heard::add);
        Contact me = ProfileInteractorImpl.getInstance().getCurrentUser();
        Outcome<OutOfOfficeStatus.Status> before = new Outcome<>(), busy = new Outcome<>(), away = new Outcome<>();
        // Queried before the new status is set, so it reads 100, the status she starts with.
        presence.queryPresence(me, before);
        presence.setSelfStatus(200, "Busy", "In a meeting", null);
        idle();
        presence.queryPresence(me, busy);
        idle();
        assertEquals(100, before.value.status);
        assertEquals(200, busy.value.status);
        assertEquals("In a meeting", busy.value.content);
        // The listener hears the 200 status first.
        assertEquals(200, heard.get(0).status);

        long now = System.currentTimeMillis();
        // The window began a second ago and ends 86,400,000 ms, one day, from now, so it is in
        // force at once.
        presence.setOutOfOffice(now - 1000, now + 86400000L, 2, "Back on Monday", null);
        idle();
        presence.queryPresence(me, away);
        idle();
        // While the window is on, queries report 400 with the away message, and the current user's
        // profile carries the same message.
        assertEquals(400, away.value.status);
        assertTrue(away.value.isEnabled());
        assertEquals("Back on Monday", away.value.content);
        assertEquals("Back on Monday", ProfileInteractorImpl.getInstance().getCurrentUser().getOutOfOfficeMessage().content);

        presence.clearOutOfOffice(null);
        idle();
        // Clearing the window is heard as a disabled status back at 200, the status set earlier.
        assertFalse(heard.get(heard.size() - 1).isEnabled());
        assertEquals(200, heard.get(heard.size() - 1).status);
    }
}

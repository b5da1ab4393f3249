/*
 * Drives the call-log interactor as Alice through a whole call. The interactor is set up with the
 * current user and a listener that collects created and updated logs, then subscribed. It is then
 * asked to create a log against Bob and later to change that log's status. Each step is followed
 * by idle() before any assert, and Bob signs in separately to confirm the log also reached his own
 * call_logs list.
 */
package com.belrazo.binder.model.api;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.BOB;
import static com.belrazo.testing.LocalServer.BOB_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCallLogsInteractorImplTest {

    @Test
    public void logsACallOnBothSidesAndEndsIt() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        // The listener callbacks fill these two lists, so the asserts check what the interactor
        // reported through its listener as well as the completion outcome.
        final List<UserCallLog> created = new ArrayList<>(), updated = new ArrayList<>();
        UserCallLogsInteractor logs = new UserCallLogsInteractorImpl();
        logs.init(ProfileInteractorImpl.getInstance().getCurrentUser(), new UserCallLogsInteractor.UserCallLogsListener() {
            @Override
            public void onUserCallLogsCreated(List<UserCallLog> callLogs) {
                created.addAll(callLogs);
            }

            @Override
            public void onUserCallLogsUpdated(List<UserCallLog> callLogs) {
                updated.addAll(callLogs);
            }

            @Override
            public void onUserCallLogsDeleted(List<UserCallLog> callLogs) {
            }
        });
        // The subscription is opened before any log is made, so the listener is registered when
        // the new log is reported; null is passed as its callback argument.
        logs.subscribe(null);
        idle();
        Sdk bob = Sdk.signIn(BOB, BOB_PASSWORD);
        UserCallLogsInteractor.CallLogRequest request = new UserCallLogsInteractor.CallLogRequest();
        request.status = 100;
        request.type = 10;
        request.peerUserId = bob.getUserId();
        Outcome<UserCallLog> call = new Outcome<>();
        logs.createCallLog(request, call);
        idle();
        assertEquals(call.value, created.get(0));
        assertEquals("Bob", call.value.getPeerFirstName());
        // The same call id must appear in Bob's own call_logs list, which shows the log was
        // written on his side as well as Alice's.
        assertTrue(bob.getListProperty(bob.getUserId(), "", "call_logs").contains(call.value.getCallId()));

        // Moving the status to 200 is expected to report an update that has an end time set; null
        // is passed for the callback.
        logs.updateStatus(call.value, 200, null);
        idle();
        assertEquals(200, updated.get(0).getStatus());
        assertTrue(updated.get(0).getEndTime() > 0);
    }
}

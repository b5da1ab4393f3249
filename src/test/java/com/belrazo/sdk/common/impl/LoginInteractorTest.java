/*
 * Logs the app in through the login interactor against the in-process server, which setUp starts
 * again from its seed data before each test. The tests check the linked user and logout, and the
 * error codes that refused logins carry.
 */
package com.belrazo.sdk.common.impl;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginInteractorTest {
    private final LoginInteractor login = InteractorFactory.getInstance().makeLoginInteractor();

    @Before
    public void setUp() {
        LocalServer.reset();
    }

    /**
     * Returns 0 when the callback completed, else the code onError recorded. idle() must run first
     * because the server's answer arrives through the main looper; with no answer, errorCode is
     * still 0 and the helper returns 0.
     */
    private int login(String email, String password) {
        Outcome<Void> outcome = new Outcome<>();
        login.loginWithEmail(email, password, null, false, outcome);
        idle();
        return outcome.completed ? 0 : outcome.errorCode;
    }

    @Test
    public void logsInWithEmailAndPasswordAndOut() {
        assertEquals(0, login(ALICE, ALICE_PASSWORD));
        MyProfileInteractor profile = InteractorFactory.getInstance().makeMyProfileInteractor();
        assertEquals("Alice", profile.getCurrentUser().getFirstName());
        assertEquals(ALICE, profile.getCurrentUser().getEmail());

        Outcome<Void> out = new Outcome<>();
        profile.logout(out);
        idle();
        assertTrue(out.completed);
        assertFalse(BoardRequestClient.getSdk().isLinked());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersCode() {
        assertEquals(401, login(ALICE, "alice#2024"));
        assertFalse(BoardRequestClient.getSdk().isLinked());
    }

    @Test
    public void accountStatesRefuseTheLogin() {
        // Each seed account here is refused with its own server code; the test pins the values and
        // does not interpret them.
        assertEquals(2080, login("dave@acme.test", "Dave#2024"));
        assertEquals(2000, login("erin@acme.test", "Erin#2024"));
        assertEquals(2010, login("frank@old.test", "Frank#2024"));
        // After five wrong passwords in a row, each refused with 401, even Alice's right password
        // is refused with 2080, the same code dave's account gets.
        for (int i = 0; i < 5; i++) {
            assertEquals(401, login(ALICE, "wrong"));
        }
        assertEquals(2080, login(ALICE, ALICE_PASSWORD));
    }
}

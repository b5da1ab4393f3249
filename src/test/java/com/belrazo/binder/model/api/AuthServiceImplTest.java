/*
 * Runs AuthServiceImpl against the in-process LocalServer under Robolectric. Each test issues
 * async calls, runs idle() so the replies reach the Outcome callbacks, and then asserts on the
 * outcome fields. Together the tests cover the password rule, registration and the emailed
 * verification codes.
 */
package com.belrazo.binder.model.api;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.server.Server;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceImplTest {
    private AuthService auth;

    @Before
    public void setUp() {
        // Fresh server state for each test, so an email registered in one test is not already
        // taken in the next.
        LocalServer.reset();
        auth = new AuthServiceImpl();
    }

    private int register(String email, String password) {
        Outcome<Void> outcome = new Outcome<>();
        auth.register(email, password, null, "Gina", "Green", "UTC", outcome);
        idle();
        // Folds success into 0, so each case can be checked with a single assertEquals.
        return outcome.completed ? 0 : outcome.errorCode;
    }

    @Test
    public void readsThePasswordRuleAndRegisters() {
        Outcome<PasswordPolicy> rule = new Outcome<>();
        auth.getPasswordRule(rule);
        idle();
        // These values are the local server's default rule.
        assertEquals(8, rule.value.getInt("character"));
        assertEquals("!#$%&*@^", rule.value.getString("special_characters"));

        assertEquals(0, register("gina@acme.test", "Gina#2024"));
        assertTrue(BoardRequestClient.getSdk().isLinked());
        assertEquals("Gina", ProfileInteractorImpl.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void aRuleAnswerWithoutContentCompletesWithNoRule() {
        // Replaces the anonymous handler so the answer succeeds but carries no content; the
        // callback must still complete, with a null value.
        Server.get().onAnonymous("GET_PASSWORD_RULE", c -> Response.success(null));
        Outcome<PasswordPolicy> rule = new Outcome<>();
        auth.getPasswordRule(rule);
        idle();
        assertTrue(rule.completed);
        assertNull(rule.value);
    }

    @Test
    public void registrationRefusesAnEmailInUseAndAWeakPassword() {
        // ALICE already exists on the server; the second password has none of the rule's special
        // characters.
        assertEquals(409, register(ALICE, "Gina#2024"));
        assertEquals(422, register("gina@acme.test", "gina2024"));
    }

    @Test
    public void emailCodesAreCheckedAndExpire() {
        Outcome<Void> sent = new Outcome<>();
        auth.sendLocalEmailCode(ALICE, sent);
        // A null callback is accepted; the code is read straight from the server's mailbox
        // instead.
        auth.sendLocalEmailCode("hank@client.test", null);
        idle();
        assertEquals(409, sent.errorCode);

        String code = Server.get().mailedCode("hank@client.test");
        Outcome<Void> wrong = new Outcome<>(), right = new Outcome<>(), late = new Outcome<>();
        // Prefixing "x" guarantees a wrong code; both verifications run inside one idle, before
        // the clock moves.
        auth.verifyLocalEmailCode("hank@client.test", "x" + code, wrong);
        auth.verifyLocalEmailCode("hank@client.test", code, right);
        idle();
        // 11 * 60 * 1000 = 660,000 ms, or eleven minutes; the same code that was accepted is then
        // refused with 2070.
        Server.get().advanceClock(11 * 60 * 1000L);
        auth.verifyLocalEmailCode("hank@client.test", code, late);
        idle();
        assertEquals(400, wrong.errorCode);
        assertTrue(right.completed);
        assertEquals(2070, late.errorCode);
    }
}

/*
 * Exercises the ProfileInteractorImpl singleton while ALICE is signed in to the LocalServer,
 * covering password changes, profile fields and user tags. setUp logs in and idles first, so the
 * current user is loaded before each test reads it.
 */
package com.belrazo.binder.model.api;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileInteractorImplTest {
    private ProfileInteractor profile;

    @Before
    public void setUp() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        profile = ProfileInteractorImpl.getInstance();
        idle();
    }

    @Test
    public void changesThePassword() {
        Outcome<Void> wrongOld = new Outcome<>(), changed = new Outcome<>();
        // Both changes are in flight before one idle; the wrong old password fails and the right
        // one succeeds.
        profile.changePassword("Alice#2023", "Alice#2025", wrongOld);
        profile.changePassword(ALICE_PASSWORD, "Alice#2025", changed);
        idle();
        assertEquals(400, wrongOld.errorCode);
        assertTrue(changed.completed);
        // Sdk.signIn yields null for refused credentials, so the old password must no longer work.
        assertNull(Sdk.signIn(ALICE, ALICE_PASSWORD));
        assertNotNull(Sdk.signIn(ALICE, "Alice#2025"));
    }

    @Test
    public void updatesProfileFieldsAndTags() {
        Outcome<Void> updated = new Outcome<>();
        // The null arguments leave those fields as they were: the display name keeps the existing
        // last name and the email is unchanged.
        profile.updateUserInfo("Alicia", null, "Partner", "+1 555 0199", null, updated);
        // Created without a callback; the idle below still applies it before the tags are read.
        profile.createUserTag("invitation_message", "Welcome aboard", null);
        idle();
        assertTrue(updated.completed);
        OrgMember me = profile.getCurrentUser();
        assertEquals("Alicia Adler", me.buildDisplayName());
        assertEquals("Partner", profile.getUserTitle());
        assertEquals("+1 555 0199", profile.getPhoneNumber());
        assertEquals(ALICE, profile.getUserEmail());

        List<UserTag> tags = profile.getTags();
        // Exactly one tag, so the account starts with none.
        assertEquals(1, tags.size());
        assertEquals("invitation_message", tags.get(0).getName());
        // The tag object comes from getTags; its value is replaced in place on the server.
        profile.updateUserTag(tags.get(0), "Glad to have you", null);
        idle();
        assertEquals("Glad to have you", profile.getTags().get(0).getValue());
    }
}

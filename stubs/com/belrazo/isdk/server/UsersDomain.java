// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import com.belrazo.isdk.protocol.Response;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static com.belrazo.isdk.server.Server.map;
import static com.belrazo.isdk.server.Server.ok;

/**
 * Orgs, users and their passwords, logins and sessions, registration with email codes, the
 * password rule, SSO options, profile fields, signatures, tags, roles and QR tokens.
 */
final class UsersDomain implements Server.Domain {
    static final int WRONG_PASSWORD = 401;
    static final int INACTIVE = 2000;
    static final int ORG_EXPIRED = 2010;
    static final int CODE_EXPIRED = 2070;
    static final int LOCKED = 2080;
    /** Wrong passwords in a row that lock an account. */
    static final int MAX_FAILURES = 5;
    /** How long an email code stays valid. */
    static final long CODE_LIFETIME = 10 * 60 * 1000L;
    /** Org member statuses: invited by email and not signed up yet; signed up (completed). */
    static final int INVITED = 10, MEMBER = 30;

    private Map<String, Object> passwordRule = new HashMap<>();
    private List<Object> ssoOptions = new ArrayList<>();
    private String defaultOrg;
    /** Email codes sent: email -> {code, sent, verified}. */
    private final Map<String, Map<String, Object>> codes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String[]> invitations = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void install(Server s) {
        s.onAnonymous("LOGIN", c -> login(c));
        s.onAnonymous("REGISTER", c -> register(c));
        s.onAnonymous("REGISTER_LOCAL_USER_WITH_QR_TOKEN", c -> registerWithQrToken(c));
        s.onAnonymous("RESEND_LOCAL_VERIFICATION_CODE_EMAIL", c -> sendCode(c));
        s.onAnonymous("VERIFY_LOCAL_EMAIL_CODE", c -> {
            checkCode(c.need("email"), c.str("verification_code"), c.server);
            codes.get(key(c.need("email"))).put("verified", true);
            return ok();
        });
        s.onAnonymous("RESEND_INVITATION_EMAIL", c -> {
            if (c.server.userByEmail(c.need("email")) == null) {
                throw new Server.Failure(404, "No such user");
            }
            return ok();
        });
        s.onAnonymous("GET_PASSWORD_RULE", c -> ok("rule", passwordRule));
        s.onAnonymous("READ_SSO_OPTIONS", c -> ok("idps", ssoOptions));
        s.onAnonymous("READ_ANONYMOUS_ORG", c -> {
            String org = c.str("org_id") != null ? c.str("org_id") : defaultOrg;
            if (c.server.store().find(org) == null) {
                throw new Server.Failure(404, "No such org");
            }
            return ok("org_id", org, "name", c.server.store().props(org).get("name"));
        });
        s.onAnonymous("ANONYMOUS_QUERY_GROUP_BY_TOKEN", c -> {
            String[] invite = invitations.get(c.need("token"));
            if (invite == null) {
                throw new Server.Failure(404, "Invalid token");
            }
            return ok("group_id", invite[0], "group_user_id", invite[1]);
        });
        s.on("LOGOUT", c -> logout(c));
        s.on("LOGOUT_WITH_NOFITICATION", c -> logout(c));
        s.on("SUBSCRIBE_USER", c -> {
            c.subscribe("user:" + c.userId);
            return ok();
        });
        s.on("UNSUBSCRIBE_USER", c -> unsubscribe(c));
        s.on("UPDATE_ME", c -> updateMe(c, "first_name", "last_name", "phone_number", "title",
                "extension_phone_number", "initials_text"));
        s.on("UPDATE_ME_UPDATE_THUMBNAIL", c -> {
            Map<String, Object> me = c.server.store().props(c.userId);
            me.put("picture", c.str("thumbnail_path"));
            me.put("picture2x", c.str("thumbnail2x_path"));
            me.put("picture4x", c.str("thumbnail4x_path"));
            me.put("picture_sequence", c.server.now());
            return changed(c);
        });
        s.on("UPDATE_ME_UPDATE_SIGNATURE", c -> set(c, "signature", c.need("signature"), "has_signature", true));
        s.on("UPDATE_ME_CLEAR_SIGNATURE", c -> set(c, "signature", null, "has_signature", false));
        s.on("USER_DELETE_SINGATURE", c -> set(c, "signature", null, "has_signature", false));
        s.on("UPDATE_ME_UPDATE_INITIALS", c -> {
            if (c.str("initials") != null) {
                c.server.store().props(c.userId).put("initials", c.str("initials"));
                c.server.store().props(c.userId).put("has_initials", true);
            }
            return updateMe(c, "initials_text");
        });
        s.on("UPDATE_ME_CLEAR_INITIALS", c -> set(c, "initials", null, "has_initials", false));
        s.on("CHANGE_PASSWORD", c -> changePassword(c));
        s.on("USER_CREATE_TAG", c -> createTags(c));
        s.on("USER_UPDATE_TAG", c -> updateTag(c));
        s.on("GET_USER_ROLE", c -> {
            Object role = c.server.store().props(c.userId).get("_role");
            return ok("role", role == null ? "member" : role, "is_admin", "admin".equals(role));
        });
        s.on("CREATE_QR_TOKEN", c -> {
            String token = c.server.newId("qr") + "-" + Long.toHexString(random.nextLong());
            c.server.qrTokens.put(token, c.userId);
            c.server.store().props(c.userId).put("qr_token", token);
            return ok("qr_token", token);
        });
        s.on("READ_APP_RESOURCE", c -> {
            throw new Server.Failure(404, "No app resource at " + c.need("url"));
        });
        s.onAnonymous("RETRIEVE_PROPERTY", c -> retrieveProperty(c));
        s.on("REGISTER_DEVICE", c -> {
            List<String> tokens = c.server.store().list(c.userId, "", "_device_tokens");
            if (!tokens.contains(c.need("device_token"))) {
                tokens.add(c.str("device_token"));
            }
            c.server.store().props(c.userId).put("_device_tokens", tokens);
            return ok();
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
        passwordRule = (Map<String, Object>) seed.get("password_rule");
        ssoOptions = (List<Object>) seed.get("sso_options");
        for (Object o : (List<?>) seed.get("orgs")) {
            Map<String, Object> org = (Map<String, Object>) o;
            String id = (String) org.get("id");
            if (defaultOrg == null) {
                defaultOrg = id;
            }
            Map<String, Object> props = s.store().props(id);
            props.put("org_id", id);
            props.put("name", org.get("name"));
            props.put("alias", org.get("alias"));
            props.put("group_tags", org.get("group_tags"));
            props.put("group_tac", org.get("group_tac"));
            props.put("_expired", Boolean.TRUE.equals(org.get("expired")));
            props.put("enable_home", Boolean.TRUE.equals(org.get("enable_home")));
        }
        for (Object o : (List<?>) seed.get("users")) {
            Map<String, Object> u = (Map<String, Object>) o;
            String id = createUser(s, (String) u.get("id"), (String) u.get("org_id"), (String) u.get("email"),
                    (String) u.get("password"), (String) u.get("first_name"), (String) u.get("last_name"));
            Map<String, Object> props = s.store().props(id);
            for (String key : new String[]{"title", "phone_number", "unique_id", "org_member_alias"}) {
                if (u.get(key) != null) {
                    props.put(key, u.get(key));
                }
            }
            props.put("_locked", Boolean.TRUE.equals(u.get("locked")));
            props.put("_inactive", Boolean.TRUE.equals(u.get("inactive")));
            props.put("_role", u.get("role"));
            props.put("is_admin", "admin".equals(u.get("role")));
            props.put("is_verified", true);
            if (u.get("access_token") != null) {
                accessTokens.put((String) u.get("access_token"), id);
            }
            if (u.get("invitation_token") != null) {
                invitations.put((String) u.get("invitation_token"), new String[]{(String) u.get("org_id"), id});
            }
            if (u.get("password") == null && u.get("org_id") != null) {
                // Invited by email: a member only once signed up with the invitation.
                s.store().item((String) u.get("org_id"), id).put("status", INVITED);
                s.store().listRemove((String) u.get("org_id"), "members", id);
            }
        }
    }

    /** Adds a user; an org member when orgId is set, else an external (client) user. */
    static String createUser(Server s, String id, String orgId, String email, String password,
                             String firstName, String lastName) {
        if (id == null) {
            id = s.newId("user");
        }
        Map<String, Object> p = s.store().props(id);
        p.put("user_id", id);
        p.put("unique_id", id);
        p.put("email", email);
        p.put("first_name", firstName);
        p.put("last_name", lastName);
        p.put("name", ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim());
        p.put("user_type", orgId != null ? 0 : 120);
        p.put("member_type", 0);
        p.put("is_verified", false);
        p.put("is_trial", false);
        p.put("created_time", s.now());
        p.put("_password", password);
        p.put("_failures", 0);
        p.put("group_id", orgId == null ? "" : orgId);
        if (orgId != null) {
            Map<String, Object> org = s.store().props(orgId);
            p.put("org_id", orgId);
            p.put("org_name", org.get("name"));
            p.put("group_name", org.get("name"));
            int sequence = s.store().list(orgId, "", "members").size() + 1;
            Map<String, Object> member = s.store().item(orgId, id);
            member.put("user_id", id);
            member.put("_ref", id);
            member.put("sequence", (long) sequence);
            member.put("status", MEMBER);
            s.store().listAdd(orgId, "members", id);
        }
        s.indexEmail(email, id);
        return id;
    }

    private Response login(Server.Call c) {
        String type = c.need("type");
        String userId;
        if ("local_user".equals(type)) {
            userId = c.server.userByEmail(c.need("email"));
            Map<String, Object> u = userId == null ? null : c.server.store().props(userId);
            if (u == null || u.get("_password") == null) {
                throw new Server.Failure(WRONG_PASSWORD, "Incorrect email or password");
            }
            if (Boolean.TRUE.equals(u.get("_locked"))) {
                throw new Server.Failure(LOCKED, "The account is locked");
            }
            if (!u.get("_password").equals(c.str("password"))) {
                int failures = ((Number) u.get("_failures")).intValue() + 1;
                u.put("_failures", failures);
                if (failures >= MAX_FAILURES) {
                    u.put("_locked", true);
                }
                throw new Server.Failure(WRONG_PASSWORD, "Incorrect email or password");
            }
            u.put("_failures", 0);
        } else if ("token".equals(type)) {
            userId = accessTokens.get(c.need("token"));
            if (userId == null) {
                throw new Server.Failure(WRONG_PASSWORD, "Invalid access token");
            }
        } else {
            throw new Server.Failure(WRONG_PASSWORD, "No client credentials for " + c.str("client_id"));
        }
        Map<String, Object> u = c.server.store().props(userId);
        if (Boolean.TRUE.equals(u.get("_locked"))) {
            throw new Server.Failure(LOCKED, "The account is locked");
        }
        if (Boolean.TRUE.equals(u.get("_inactive"))) {
            throw new Server.Failure(INACTIVE, "The account is no longer active");
        }
        Object org = u.get("org_id");
        if (org != null && Boolean.TRUE.equals(c.server.store().props((String) org).get("_expired"))) {
            throw new Server.Failure(ORG_EXPIRED, "The organization has expired");
        }
        c.server.bind(c.client, userId);
        return ok("user_id", userId);
    }

    private Response logout(Server.Call c) {
        c.server.unbind(c.client);
        return ok();
    }

    private Response unsubscribe(Server.Call c) {
        c.server.unsubscribe(c.client, c.req.getId());
        return ok();
    }

    private Response register(Server.Call c) {
        String email = c.need("email");
        String[] invited = invitations.get(String.valueOf(c.str("invitation_token")));
        Map<String, Object> invitee = invited == null ? null : c.server.store().props(invited[1]);
        if (invitee != null && invitee.get("_password") == null && email.equalsIgnoreCase((String) invitee.get("email"))) {
            // The invitee signs up with the account the invitation made for them.
            checkPassword(c.str("passcode"));
            invitee.put("_password", c.str("passcode"));
            c.server.store().item(invited[0], invited[1]).put("status", MEMBER);
            c.server.store().listAdd(invited[0], "members", invited[1]);
            c.server.bind(c.client, invited[1]);
            return ok("user_id", invited[1]);
        }
        checkFree(c.server, email);
        checkPassword(c.str("passcode"));
        String org = defaultOrg;
        String token = c.str("invitation_token");
        if (token != null) {
            String[] invite = invitations.get(token);
            if (invite == null) {
                throw new Server.Failure(404, "Invalid invitation token");
            }
            org = invite[0];
        }
        String id = createUser(c.server, null, org, email, c.str("passcode"), c.str("first_name"), c.str("last_name"));
        c.server.store().props(id).put("timezone", c.str("timezone"));
        c.server.bind(c.client, id);
        return ok("user_id", id);
    }

    private Response registerWithQrToken(Server.Call c) {
        String inviter = c.server.qrTokens.get(c.need("qr_token"));
        if (inviter == null) {
            throw new Server.Failure(404, "Invalid QR token");
        }
        String email = c.need("email");
        checkFree(c.server, email);
        checkCode(email, c.str("verification_code"), c.server);
        checkPassword(c.str("passcode"));
        String id = createUser(c.server, null, null, email, c.str("passcode"), c.str("first_name"), c.str("last_name"));
        c.server.bind(c.client, id);
        RelationsDomain.relate(c.server, null, inviter, id, true);
        return ok("user_id", id);
    }

    private Response sendCode(Server.Call c) {
        String email = c.need("email");
        checkFree(c.server, email);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key(email), map("code", code, "sent", c.server.now(), "verified", false));
        return ok();
    }

    String mailedCode(String email) {
        Map<String, Object> sent = codes.get(key(email));
        return sent == null ? null : (String) sent.get("code");
    }

    private void checkCode(String email, String code, Server s) {
        Map<String, Object> sent = codes.get(key(email));
        if (sent == null || code == null || !code.equals(sent.get("code"))) {
            throw new Server.Failure(400, "Invalid verification code");
        }
        if (s.now() - (Long) sent.get("sent") > CODE_LIFETIME) {
            throw new Server.Failure(CODE_EXPIRED, "The verification code has expired");
        }
    }

    private static void checkFree(Server s, String email) {
        if (s.userByEmail(email) != null) {
            throw new Server.Failure(409, "Email already in use");
        }
    }

    /** Refuses (422) a password that breaks the rule. */
    private void checkPassword(String password) {
        if (password == null || !fitsRule(password)) {
            throw new Server.Failure(422, "The password does not meet the password rule");
        }
    }

    private boolean fitsRule(String pw) {
        if (pw.length() < count("character")) {
            return false;
        }
        String special = String.valueOf(passwordRule.get("special_characters"));
        return matches(pw, "[a-z]") >= count("lowercase") && matches(pw, "[A-Z]") >= count("uppercase")
                && matches(pw, "[0-9]") >= count("digit")
                && matches(pw, "[" + Pattern.quote(special) + "]") >= count("special");
    }

    private int count(String key) {
        Object v = passwordRule.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static int matches(String s, String regex) {
        java.util.regex.Matcher m = Pattern.compile(regex).matcher(s);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    private Response changePassword(Server.Call c) {
        Map<String, Object> me = c.server.store().props(c.userId);
        if (!String.valueOf(me.get("_password")).equals(c.str("old_password"))) {
            throw new Server.Failure(400, "The old password does not match");
        }
        checkPassword(c.str("new_password"));
        me.put("_password", c.str("new_password"));
        return ok();
    }

    private Response updateMe(Server.Call c, String... keys) {
        Map<String, Object> me = c.server.store().props(c.userId);
        for (String key : keys) {
            if (c.req.getParams().containsKey(key)) {
                me.put(key, c.str(key));
            }
        }
        Object first = me.get("first_name"), last = me.get("last_name");
        me.put("name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        return changed(c);
    }

    private Response set(Server.Call c, String key, Object value, String flag, boolean on) {
        Map<String, Object> me = c.server.store().props(c.userId);
        me.put(key, value);
        me.put(flag, on);
        return changed(c);
    }

    /** Tells the user's sessions and every list showing the user that the profile changed. */
    private static Response changed(Server.Call c) {
        c.server.publishEvent("user:" + c.userId, map("name", "USER_LOCAL_UPDATED"));
        c.server.store().touchRefs(c.userId);
        return ok();
    }

    private Response createTags(Server.Call c) {
        Object tags = Server.plain(c.req.getParam("tags"));
        if (!(tags instanceof List) || ((List<?>) tags).isEmpty()) {
            throw new Server.Failure(400, "No tags");
        }
        List<Object> created = new ArrayList<>();
        for (Object t : (List<?>) tags) {
            Map<String, Object> tag = (Map<String, Object>) t;
            String id = c.server.newId("tag");
            Map<String, Object> item = c.server.store().item(c.userId, id);
            item.put("key", tag.get("key"));
            item.put("value", tag.get("value"));
            c.server.store().listAdd(c.userId, "tags", id);
            created.add(map("id", id));
        }
        return ok("tags", created);
    }

    private Response updateTag(Server.Call c) {
        String id = c.req.getItemId();
        if (!c.server.store().list(c.userId, "", "tags").contains(id)) {
            throw new Server.Failure(404, "No such tag");
        }
        Map<String, Object> item = c.server.store().item(c.userId, id);
        item.put("key", c.need("key"));
        item.put("value", c.str("value"));
        c.server.store().touch(c.userId, "tags", id);
        return ok();
    }

    /** Downloads a file property: answers with the local path it is kept at. */
    private Response retrieveProperty(Server.Call c) {
        Object names = c.req.getParam("properties");
        String key = names instanceof List && !((List<?>) names).isEmpty() ? String.valueOf(((List<?>) names).get(0)) : c.str("property");
        Object path = c.server.store().read(c.target(), c.req.getItemId(), key, c.userId);
        if (path == null || String.valueOf(path).isEmpty()) {
            throw new Server.Failure(404, "No " + key);
        }
        return ok("properties", map("file_path", String.valueOf(path)));
    }

    private static String key(String email) {
        return email.trim().toLowerCase();
    }
}

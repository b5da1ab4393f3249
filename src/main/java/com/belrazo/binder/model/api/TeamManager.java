/*
 * Caches teams by id and answers member lookups by phone number or email across all cached teams,
 * using the Sdk that BoardRequestClient returns at construction. subscribeTeams clears the cache
 * and opens a subscription on the groups property. Its first response fills the cache and goes to
 * the callback, and later pushed updates are applied as ADD, UPDATE and DELETE operations and
 * reported to the TeamListener. retrieveTeams sends a one-shot request that merges into the same
 * cache. Most access to the teams map synchronizes on the map itself.
 */
package com.belrazo.binder.model.api;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMembership;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TeamManager implements TeamService {
    private final static String TAG = "TeamManager";
    /**
     * Taken from BoardRequestClient once, in the constructor; subscribeTeams and retrieveTeams
     * throw IllegalStateException if it was null.
     */
    private Sdk sdk;
    /**
     * Id of the open groups subscription, or null; cleared by unsubscribe.
     */
    private String requestId;
    /**
     * Receives pushed team changes; handleTeamsUpdate skips notification while this is null but
     * still updates the cache.
     */
    private TeamListener listener;
    /**
     * Teams by id; readers and writers lock on this map.
     */
    private final Map<String, Team> teams = new HashMap<>();

    public TeamManager() {
        this.sdk = BoardRequestClient.getSdk();
    }

    @Override
    public void subscribeTeams(final Callback<Collection<Team>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Ends any earlier subscription and empties the cache, so the new subscription's first
        // response rebuilds it from scratch.
        unsubscribe();
        synchronized (teams) {
            teams.clear();
        }
        requestId = UUID.randomUUID().toString();
        // Registered under requestId before the request is sent; onResponse gets the initial list
        // and onUpdate gets later changes.
        sdk.subscribe(requestId, new Sdk.SubscribeListener() {
            @Override
            public void onUpdate(Response response, String binderId) {
                handleTeamsUpdate(response);
            }

            @Override
            public void onResponse(Response response, String binderId) {
                handleTeamsResponse(response, callback);
            }
        });
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setSubscribe(true);
        request.setSessionKey(sdk.getSessionKey());
        request.addParam("property", "groups");
        Log.v(TAG, "subscribe(), request={}", request);
        sdk.send(request);
    }

    @Override
    public void retrieveTeams(final Callback<Collection<Team>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // One-shot request with its own id and no subscribe flag; its result is merged into the
        // cache without clearing it first, so teams from earlier responses remain.
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setSessionKey(sdk.getSessionKey());
        request.addParam("property", "groups");
        Log.v(TAG, "retrieveTeams(), request={}", request);
        sdk.send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                handleTeamsResponse(response, callback);
            }
        });
    }

    @Override
    public Contact findMemberByPhone(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }

        synchronized (teams) {
            if (teams != null) {
                Collection<Team> ts = teams.values();
                if (ts != null) {
                    for (Team team : ts) {
                        List<TeamMembership> ms = team.getMembers();
                        if (ms != null) {
                            for (TeamMembership m : ms) {
                                // The member's mobile, work and extension numbers are each
                                // compared as phone numbers rather than exact strings. The first
                                // match wins, and teams come in the map's unordered iteration
                                // order, so if two members share a number, which one is returned
                                // is not fixed.
                                if (PhoneNumberUtils.compare(phoneNumber, m.getPhoneNumber())
                                        || PhoneNumberUtils.compare(phoneNumber, m.getWorkPhoneNumber())
                                        || PhoneNumberUtils.compare(phoneNumber, m.getExtensionPhoneNumber())) {
                                    return m;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * The given email is compared against each member's getEmail(). Returns null for empty input
     * or no match.
     */
    @Override
    public Contact findMemberByEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            return null;
        }

        synchronized (teams) {
            if (teams != null) {
                Collection<Team> ts = teams.values();
                if (ts != null) {
                    for (Team team : ts) {
                        List<TeamMembership> ms = team.getMembers();
                        if (ms != null) {
                            for (TeamMembership m : ms) {
                                // StringUtils.equals is an exact, case-sensitive match, and a null
                                // member email never equals the non-empty input.
                                if (StringUtils.equals(m.getEmail(), email)) {
                                    return m;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void release() {
        // Only ends the subscription; the cached teams stay available to the two find methods.
        unsubscribe();
    }

    private void unsubscribe() {
        if (!StringUtils.isEmpty(requestId)) {
            sdk.unsubscribe(requestId);
            requestId = null;
        }
    }

    /**
     * Fills the cache from a full groups list and completes the callback. A null response returns
     * without calling the callback. Only teams whose getType() is 10 are cached, and the others
     * are built and discarded. The callback receives the map's live values view, read outside the
     * lock.
     */
    private void handleTeamsResponse(Response response, final Callback<Collection<Team>> callback) {
        Log.i(TAG, "handelRetrieveTeamsResponse(), response={}", response);
        if (response == null) {
            return;
        }

        if (response.getStatus() == Response.Status.SUCCESS) {
            PasswordPolicy content = response.getContent();
            if (content != null) {
                List<PasswordPolicy> items = content.getList("groups");
                if (items != null) {
                    for (PasswordPolicy item : items) {
                        String teamId = item.getString("id");
                        Team m = new Team(sdk.getSessionKey(), teamId);
                        if (m.getType() == 10) {
                            synchronized (teams) {
                                teams.put(teamId, m);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(teams.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Applies a pushed batch under the teams lock, then reports the non-empty added, updated and
     * removed lists outside it, so listener code never runs while holding the lock. A null, failed
     * or contentless update is ignored. Example: [ADD x already cached, DELETE y not cached]
     * reports only onTeamsAdded([x]) with the cached instance.
     */
    private void handleTeamsUpdate(Response response) {
        Log.i(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) {
            return;
        }

        if (response.getStatus() == Response.Status.SUCCESS) {
            PasswordPolicy content = response.getContent();
            if (content != null) {
                List<PasswordPolicy> items = content.getList("groups");
                if (items != null) {
                    List<Team> added = null;
                    List<Team> updated = null;
                    List<Team> removed = null;
                    synchronized (teams) {
                        for (PasswordPolicy item : items) {
                            String id = item.getString("id");
                            String action = item.getString("operation");
                            if ("ADD".equals(action)) {
                                Team m = teams.get(id);
                                if (m == null) {
                                    m = new Team(sdk.getSessionKey(), id);
                                    teams.put(id, m);
                                }

                                if (added == null) {
                                    added = new ArrayList<>();
                                }
                                added.add(m);
                            } else if ("UPDATE".equals(action)) {
                                Team m = teams.get(id);
                                if (m != null) {
                                    if (updated == null) {
                                        updated = new ArrayList<>();
                                    }
                                    updated.add(m);
                                }
                            } else if ("DELETE".equals(action)) {
                                // A DELETE for an unknown id changes nothing and is not reported;
                                // UPDATE likewise reports only ids that are already cached.
                                Team m = teams.remove(id);
                                if (m != null) {
                                    if (removed == null) {
                                        removed = new ArrayList<>();
                                    }
                                    removed.add(m);
                                }
                            }
                        }
                    }

                    if (listener != null) {
                        if (added != null && !added.isEmpty()) {
                            listener.onTeamsAdded(added);
                        }

                        if (updated != null && !updated.isEmpty()) {
                            listener.onTeamsUpdated(updated);
                        }

                        if (removed != null && !removed.isEmpty()) {
                            listener.onTeamsRemoved(removed);
                        }
                    }
                }
            }
        }
    }
}

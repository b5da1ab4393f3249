/*
 * Runs keyword searches in two ways. Contacts and teams are fetched whole from their services and
 * filtered here by case-insensitive substring match, while groups and binders are searched by the
 * server. The constructor creates the contacts and team services and subscribes to them, and each
 * search reuses those instances. Binder results are built from the board ids in a SEARCH_BOARD
 * response. boardCache keeps one UserBinder per id, so repeated searches hand back the same
 * instances.
 */
package com.belrazo.binder.model.api;

import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchApiImpl implements SearchApi {
    private static final String TAG = "SearchApiImpl";
    private Sdk sdk;
    private ContactsService contactsService;
    /**
     * Maps board id to the UserBinder returned for it. Entries are added in handleBoardsResponse
     * and never removed in this class.
     */
    private Map<String, UserBinder> boardCache = new HashMap<String, UserBinder>();
    private TeamService teamsService;

    public SearchApiImpl() {
        this.sdk = BoardRequestClient.getSdk();
        initServices();
    }

    /**
     * Both subscriptions only log their outcome and store no results, so each search asks its
     * service again.
     */
    private void initServices() {
        contactsService = new ContactsServiceImpl();
        contactsService.init(BoardRequestClient.getSdk(), null);

        contactsService.subscribeContacts(new Callback<Collection<SimpleContact>>() {
            @Override
            public void onCompleted(Collection<SimpleContact> result) {
                onContactsLoaded(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, errorMessage);
            }

            private void onContactsLoaded(final Collection<SimpleContact> contacts) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }
        });

        teamsService = new TeamManager();
        teamsService.subscribeTeams(new Callback<Collection<Team>>() {
            @Override
            public void onCompleted(Collection<Team> result) {
                onTeamsLoaded(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, errorMessage);
            }

            private void onTeamsLoaded(final Collection<Team> teams) {
                Log.i(TAG, "retrieveTeams: completed");
            }
        });
    }

    @Override
    public void searchContacts(final String keyword, final Callback<List<SimpleContact>> callback) {
        // Every search re-reads the full contact collection and filters it in the callback; an
        // error is forwarded unchanged.
        contactsService.retrieveContacts(new Callback<Collection<SimpleContact>>() {
            @Override
            public void onCompleted(Collection<SimpleContact> result) {
                filterContacts(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            private void filterContacts(Collection<SimpleContact> result) {
                List<SimpleContact> contacts = new ArrayList<SimpleContact>();
                if (result != null) {
                    for (SimpleContact contact : result) {
                        // A contact matches when any of seven fields contains the keyword,
                        // ignoring case. Null or empty fields never match, and an empty keyword
                        // matches nothing, so it yields an empty list.
                        if (containsIgnoreCase(contact.getFirstName(), keyword)
                                || containsIgnoreCase(contact.getLastName(), keyword)
                                || containsIgnoreCase(contact.getName(), keyword)
                                || containsIgnoreCase(contact.getEmail(), keyword)
                                || containsIgnoreCase(contact.getPhoneNumber(), keyword)
                                || containsIgnoreCase(contact.getUniqueId(), keyword)
                                || containsIgnoreCase(contact.buildDisplayName(), keyword)) {
                            contacts.add(contact);
                        }
                    }
                }

                if (callback != null) {
                    callback.onCompleted(contacts);
                }
            }
        });
    }

    @Override
    public void searchTeams(final String keyword, final Callback<List<Team>> callback) {
        teamsService.retrieveTeams(new Callback<Collection<Team>>() {
            @Override
            public void onCompleted(Collection<Team> result) {
                filterTeams(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            private void filterTeams(Collection<Team> result) {
                List<Team> teams = new ArrayList<Team>();
                if (result != null) {
                    for (Team team : result) {
                        // Only teams whose type equals 10 reach the name test.
                        if (team.getType() == 10) {
                            if (containsIgnoreCase(team.getName(), keyword)) {
                                teams.add(team);
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onCompleted(teams);
                }
            }
        });
    }

    @Override
    public void searchGroups(final String keyword, final Callback<List<SequencedItem>> callback) {
        // A new GroupsRequestImpl is made for each call, and the caller's callback is handed
        // straight to it, so results and errors arrive without any filtering here.
        GroupsRequest groupsRequest = new GroupsRequestImpl();
        groupsRequest.init(null);
        groupsRequest.retrieveGroups(null, keyword, 0, 200, callback);
    }

    @Override
    public void searchBinders(final String keyword, int from_index, int size, boolean need_all_boards, final Callback<List<UserBinder>> callback) {
        Request req = new Request("SEARCH_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // The request is addressed to the signed-in user's id, read from the SDK.
        req.setObjectId(sdk.getUserId());
        req.addParam("keyword", keyword);
        req.addParam("from_index", Integer.valueOf(from_index));
        req.addParam("size", Integer.valueOf(size));
        // need_all_boards is sent under the old_boards key.
        req.addParam("old_boards", Boolean.valueOf(need_all_boards));

        Log.i(TAG, "searchBinders(), req={}", req);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                handleBoardsResponse(resp, callback);
            }
        });
    }

    /**
     * Builds the result in response order from the id of each entry in boards. A new binder gets
     * only its id and the user's id, while a cached binder is returned as it stands. The same id
     * listed twice yields the same instance twice. Missing content or a missing boards list
     * completes with an empty list.
     */
    private void handleBoardsResponse(final Response resp, final Callback<List<UserBinder>> callback) {
        if (resp.getStatus() == Response.Status.SUCCESS) {
            List<UserBinder> binders = new ArrayList<UserBinder>();
            PasswordPolicy data = resp.getContent();
            if (data != null) {
                List<PasswordPolicy> boards = data.getObjectList("boards");
                if (boards != null) {
                    for (PasswordPolicy board : boards) {
                        String binderId = board.getString("id");
                        UserBinder binder = boardCache.get(binderId);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setId(binderId);
                            binder.setObjectId(sdk.getUserId());
                            boardCache.put(binderId, binder);
                        }
                        binders.add(binder);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(binders);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorMessage());
            }
        }
    }

    private boolean containsIgnoreCase(String src, String keyword) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(keyword)) {
            return false;
        }

        // Both sides are lowercased with the default locale before searching. For example, keyword
        // "ANN" against "Joanna" becomes "ann" in "joanna", found at index 2, so the result is
        // true.
        String dest = src.toLowerCase();
        String token = keyword.toLowerCase();
        return dest.indexOf(token) != -1;
    }
}

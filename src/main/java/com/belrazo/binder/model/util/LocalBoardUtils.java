/*
 * Sends three kinds of board request through the shared BoardRequestClient: create a local board
 * with a peer contact, delete one, and sync one. Each request gets a fresh UUID as its id. Each
 * response handler maps a SUCCESS status to onCompleted and any other status to onError, with the
 * server's error code and message. Callbacks may be null, in which case the response is dropped.
 */
package com.belrazo.binder.model.util;

import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.core.ContactManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.UUID;

public class LocalBoardUtils {
    public static void createLocalBoard(Contact peer, final ApiBase.Callback<String> callback) {
        // A null peer is logged and the method returns without sending or calling the callback,
        // unlike the other methods, which throw on bad input.
        if (peer == null) {
            Log.w("LocalBoardUtils", "createLocalBoard: no peer user!");
            return;
        }

        Request request = new Request("CREATE_LOCAL_BOARD");
        request.setId(UUID.randomUUID().toString());
        request.put("peer_user_id", peer.getUserId());
        ContactManager cm = BelrazoCore.getInstance().getCollaboratorManager();
        // Collaborators of the current user get a relation board and everyone else gets a
        // conversation; a missing contact manager also leads to a conversation.
        if (cm != null && cm.isCollaborator(peer)) {
            request.put("is_relation", true);
        } else {
            request.put("is_conversation", true);
        }
        // Fixed options: no direct invite and no email; the invite-feed flag is added through
        // putOptional.
        request.put("invite_directly", false);
        request.put("email_off", true);
        request.putOptional("supress_invite_feed", true);

        Log.d("LocalBoardUtils", "createLocalBoard(), request={}", request);

        BoardRequestClient.getInstance().send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    PasswordPolicy pp = response.getData();
                    // The board id is null when the response carries no data, so a success
                    // callback may receive null.
                    String boardId = null;
                    if (pp != null) {
                        boardId = pp.getString("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    public static void deleteLocalBoard(String bid, final ApiBase.Callback<Void> callback) {
        // Null or empty ids throw IllegalArgumentException before any request is built, so the
        // callback is never reached.
        if (TextUtils.isEmpty(bid)) {
            throw new IllegalArgumentException("No board id!");
        }
        Request request = new Request("DELETE_LOCAL_BOARD");
        request.setId(UUID.randomUUID().toString());
        request.put("board_id", bid);

        Log.d("LocalBoardUtils", "deleteLocalBoard(), request={}", request);

        BoardRequestClient.getInstance().send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    public static void syncLocalBoard(String bid, final ApiBase.Callback<String> callback) {
        if (TextUtils.isEmpty(bid)) {
            throw new IllegalArgumentException("No board id!");
        }

        Request request = new Request("SYNC_LOCAL_BOARD");
        request.setId(UUID.randomUUID().toString());
        // Unlike delete, the board id is sent as the request target instead of as a board_id
        // field.
        request.setTarget(bid);

        Log.d("LocalBoardUtils", "syncLocalBoard(), request={}", request);

        BoardRequestClient.getInstance().send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    PasswordPolicy pp = response.getData();
                    String boardId = null;
                    // Same result handling as createLocalBoard: the board_id from the response
                    // data, or null when there is no data.
                    if (pp != null) {
                        boardId = pp.getString("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }
}

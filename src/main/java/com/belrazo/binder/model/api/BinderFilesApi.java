package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.protocol.Request;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * A binder's files on the server: uploading a file, asking whether a name is taken, and making a
 * new file from pages of others.
 */
public class BinderFilesApi {

    /** Uploads the local file into the board (and folder, when not null) under the given name. */
    public void upload(String boardId, String folderId, File file, String name, ApiBase.Callback<String> callback) {
        Request req = request("BOARD_UPLOAD_FILE", boardId);
        req.put("folder_id", folderId);
        req.put("name", name);
        try {
            req.put("data", FileUtils.readFileToByteArray(file));
        } catch (IOException e) {
            callback.onError(400, e.getMessage());
            return;
        }
        send(req, "file_id", callback);
    }

    /** Whether the board has a file of that name. */
    public void exists(String boardId, String name, ApiBase.Callback<Boolean> callback) {
        Request req = request("BOARD_FILE_EXISTS", boardId);
        req.put("name", name);
        send(req, "exists", callback);
    }

    /** Makes a file of the given pages, in this order ("fileId/pageId" each). */
    public void createFromPages(String boardId, List<String> pages, String name, ApiBase.Callback<String> callback) {
        Request req = request("BOARD_CREATE_FILE_FROM_PAGES", boardId);
        req.put("pages", pages);
        req.put("name", name);
        send(req, "file_id", callback);
    }

    private static Request request(String command, String boardId) {
        Request req = new Request(command);
        req.setId(UUID.randomUUID().toString());
        req.put("board_id", boardId);
        return req;
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(Request req, final String key, final ApiBase.Callback<T> callback) {
        BoardRequestClient.getSdk().send(req, ApiBase.reply(callback,
                response -> response.getContent() == null ? null : (T) response.getContent().get(key)));
    }
}

/*
 * Searches as the user types. Each text change sends a SEARCH_BOARD request and, once that
 * succeeds, a SEARCH_FEED request for the same keyword, through the SDK from BoardRequestClient.
 * Matching boards become ChatImpl results and matching feeds become FeedDataImpl results. Each
 * result is appended to results at the same moment its label goes into the list adapter, so a
 * row's position indexes the object it shows. A generation counter drops replies from any search
 * that a newer keystroke has replaced. Tapping a row hands the row and its object to the
 * controller's open-chat or open-feed listener, whichever fits the object's type.
 */
package com.belrazo.binder.ui.search.list;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FeedDataImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Searches the user's chats by name and their messages by text as the user types; a tapped result
 * goes to the controller's open-chat or open-feed action.
 */
public class GlobalSearchFragment extends BaseFragment<Void> {
    /**
     * Set through setController; while it is null, taps do nothing.
     */
    private GlobalSearchControllerImpl controller;
    /**
     * Runs parallel to the adapter: entry n is the object behind row n, with chats first and then
     * messages.
     */
    private final List<Object> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String query = "";
    /**
     * Raised by every search; a reply whose captured value no longer equals it belongs to an older
     * keyword and is ignored.
     */
    private int generation;

    public void setController(GlobalSearchControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.global_search_results);
        list.setEmptyView(view.findViewById(R.id.global_search_empty));
        list.setAdapter(adapter);
        // The position maps straight into results because both lists are filled in the same order.
        list.setOnItemClickListener((parent, row, position, id) -> open(row, results.get(position)));
        EditText input = view.findViewById(R.id.global_search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so text made only of spaces counts as blank and just clears
                // the list.
                search(s.toString().trim());
            }
        });
    }

    private void open(View row, Object result) {
        if (controller == null) {
            return;
        }
        // Anything that is not a ChatImpl is a FeedDataImpl, the only other type search puts into
        // results.
        if (result instanceof ChatImpl) {
            if (controller.getOpenChatActionListener() != null) {
                controller.getOpenChatActionListener().onAction(row, (ChatImpl) result);
            }
        } else if (controller.getOpenFeedActionListener() != null) {
            controller.getOpenFeedActionListener().onAction(row, (FeedDataImpl) result);
        }
    }

    /** Chats whose name holds the keyword, then messages that hold it; blank shows nothing. */
    private void search(final String keyword) {
        query = keyword;
        // For example, typing "a" and then "ab" gives generations 1 and 2; a reply for "a" that
        // arrives after "ab" was typed carries gen 1, which no longer equals 2, so it is dropped.
        final int gen = ++generation;
        // Both lists are cleared together before any reply comes back, which keeps them aligned.
        results.clear();
        adapter.clear();
        if (keyword.isEmpty()) {
            return;
        }
        final Sdk sdk = BoardRequestClient.getSdk();
        send(sdk, "SEARCH_BOARD", keyword, (response, id) -> {
            if (gen != generation || !response.isSuccess()) {
                return;
            }
            for (PasswordPolicy b : response.getContent().getList("boards")) {
                ChatImpl chat = new ChatImpl(new UserBinder(sdk.getUserId(), b.getString("id")));
                results.add(chat);
                adapter.add(chat.getTopic());
            }
            // The message search is sent only after the chat search succeeded, so chats come
            // before messages, and a failed chat search shows no messages either.
            send(sdk, "SEARCH_FEED", keyword, (feeds, id2) -> {
                if (gen != generation || !feeds.isSuccess()) {
                    return;
                }
                for (PasswordPolicy f : feeds.getContent().getList("feeds")) {
                    UserBinder binder = new UserBinder(sdk.getUserId(), f.getString("board_id"));
                    FeedDataImpl feed = new FeedDataImpl(binder, new BinderFeed(f.getString("board_id"), f.getString("id")));
                    results.add(feed);
                    // A message row reads as the chat topic, a colon, then the message text.
                    adapter.add(feed.getChat().getTopic() + ": " + feed.getText());
                }
            });
        });
    }

    private static void send(Sdk sdk, String command, String keyword, Sdk.ResponseHandler handler) {
        Request req = new Request(command);
        // Each request gets a fresh random request id.
        req.setRequestId(UUID.randomUUID().toString());
        req.put("keyword", keyword);
        sdk.send(req, handler);
    }
}

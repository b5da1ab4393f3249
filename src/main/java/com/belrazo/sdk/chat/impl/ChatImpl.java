/*
 * Presents a UserBinder as the host-facing Chat. The chat id is the binder's board id, and the
 * topic is the binder's name as BinderNameFormatter formats it.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.sdk.chat.model.Chat;

/**
 * A chat over one of the user's binders.
 */
public class ChatImpl implements Chat {
    private final UserBinder binder;

    public ChatImpl(UserBinder binder) {
        this.binder = binder;
    }

    public UserBinder getUserBinder() {
        return binder;
    }

    @Override
    public String getChatID() {
        return binder.getBoardId();
    }

    @Override
    public String getTopic() {
        return BinderNameFormatter.format(binder);
    }
}

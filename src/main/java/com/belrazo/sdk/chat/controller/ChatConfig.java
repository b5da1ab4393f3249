package com.belrazo.sdk.chat.controller;

/**
 * What the host app allows in a chat; everything is allowed unless switched off.
 */
public class ChatConfig {
    private boolean todoEnabled = true;
    private boolean locationEnabled = true;

    public boolean isTodoEnabled() {
        return todoEnabled;
    }

    public void setTodoEnabled(boolean enabled) {
        todoEnabled = enabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }
}

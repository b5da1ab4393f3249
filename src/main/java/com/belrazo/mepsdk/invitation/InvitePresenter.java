package com.belrazo.mepsdk.invitation;

/**
 * The invitee chooser's presenter: started once, then given its view.
 */
public interface InvitePresenter {

    void start(Void data);

    void setView(InviteView view);
}

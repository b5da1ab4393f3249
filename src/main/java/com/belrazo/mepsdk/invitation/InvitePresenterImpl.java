package com.belrazo.mepsdk.invitation;

/**
 * The chooser's picks go straight from its list to the activity, so the presenter only holds its
 * view.
 */
public class InvitePresenterImpl implements InvitePresenter {
    private InviteView view;

    @Override
    public void start(Void data) {
    }

    @Override
    public void setView(InviteView view) {
        this.view = view;
    }
}

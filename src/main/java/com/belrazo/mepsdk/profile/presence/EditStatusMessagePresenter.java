package com.belrazo.mepsdk.profile.presence;

/**
 * Saves a status template: the edited one is replaced in place, a new one is added at the end.
 */
class EditStatusMessagePresenter extends TemplatePresenter<EditStatusMessageContract.View>
        implements EditStatusMessageContract.Presenter {

    /** original is the status being edited, or null for a new one. */
    EditStatusMessagePresenter(PresenceStatus original) {
        super(original == null ? null : original::matches);
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void stop() {
        view = null;
    }

    @Override
    public void saveStatus(int status, String title, String content) {
        save(status, title, content);
    }

    @Override
    void close(EditStatusMessageContract.View view) {
        view.close();
    }
}

package com.belrazo.mepsdk.profile.presence;

/**
 * Saves an out-of-office message template: the edited one is replaced in place, a new one is added
 * at the end.
 */
class OooMessagePresenter extends TemplatePresenter<OooMessageContract.View> implements OooMessageContract.Presenter {

    /** original is the message being edited, or null for a new one. */
    OooMessagePresenter(OooMessageItem original) {
        super(original == null ? null : original::matches);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        view = null;
    }

    @Override
    public void saveMessage(int status, String title, String content) {
        save(status, title, content);
    }

    @Override
    void close(OooMessageContract.View view) {
        view.close();
    }
}

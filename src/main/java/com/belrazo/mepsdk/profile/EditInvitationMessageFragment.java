package com.belrazo.mepsdk.profile;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.mepsdk.R;

/**
 * Lets the user edit the invitation message. The save item is enabled only while the text differs
 * from the loaded message and is not blank.
 */
public class EditInvitationMessageFragment extends BaseFragment implements InvitationMessageContract.InvitationMessageView {

    private EditText messageEditText;

    private InvitationMessageContract.InvitationMessagePresenter presenter;
    /**
     * The zero RGB multiplier discards the icon's own colour and adds mxGrey08, so the icon turns
     * flat grey. LightingColorFilter leaves alpha alone, so the icon keeps its shape.
     */
    private ColorFilter inactiveColorFilter = new LightingColorFilter(0xFF000000, ContextCompat.getColor(AppConfig.getAppContext(), R.color.mxGrey08));
    private MenuItem saveMenuItem;
    private String originalMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, the presenter outlives view recreation: attach and detach follow
        // the view, and stop follows the fragment.
        presenter = new InvitationMessagePresenterImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_invitation_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity toolbarActivity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.edit_invitation_msg_toolbar);
        if (toolbarActivity != null) {
            toolbarActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = toolbarActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        setHasOptionsMenu(true);

        messageEditText = (EditText)view.findViewById(R.id.edit_invitation_msg_content);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the one that setMessage causes.
                updateMessageState(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        presenter.attach(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor_toolbar, menu);
        saveMenuItem = menu.findItem(R.id.editor_toolbar_save);
        // The menu may be created after text is already set, so the save item state is brought up
        // to date here.
        updateMessageState(messageEditText.getText().toString());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        } else if (id == R.id.editor_toolbar_save) {
            // The screen closes right after handing the text to the presenter; no result is
            // awaited here.
            presenter.saveMessage(messageEditText.getText().toString());
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    /**
     * Set the message to be displayed and store the original message for comparison to determine
     * whether to enable the save button.
     * @param message the message to be displayed after opening this screen
     */
    @Override
    public void setMessage(String message) {
        // originalMessage must be set before setText, because setText fires onTextChanged, which
        // compares against it.
        this.originalMessage = message;
        messageEditText.setText(message);
        updateMessageState(message);
    }

    /**
     * Update the state of the message of the EditText and the save button.
     * @param message the message currently being displayed in the EditText
     */
    private void updateMessageState(String message) {
        // If the current message is null or empty
        if (TextUtils.isEmpty(message)) {
            // Request focus if the EditText does not have it
            if (!messageEditText.hasFocus()) {
                messageEditText.requestFocus();
            }
            messageEditText.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        } else {
            messageEditText.setHint("");
        }
        // Before the menu exists only the hint is updated; onCreateOptionsMenu applies the button
        // state later. Example: with original "Hi", typing "Hi!" enables save, while "Hi" or "   "
        // keeps it disabled.
        if (saveMenuItem == null) {
            return;
        }
        /* If the original message does not equal the message currently being displayed
         * and the message is not null and has a length not equal to 0
        */
        if (!originalMessage.equals(message)
                && message != null && message.trim().length() != 0) {
            // Enable the saveButton and color the drawable
            saveMenuItem.setEnabled(true);
            saveMenuItem.getIcon().setColorFilter(BrandingManager.getInstance().getActiveIconColorFilter());
        } else {
            // Disable the save button and color the button grey
            saveMenuItem.setEnabled(false);
            saveMenuItem.getIcon().setColorFilter(inactiveColorFilter);
        }
    }
}

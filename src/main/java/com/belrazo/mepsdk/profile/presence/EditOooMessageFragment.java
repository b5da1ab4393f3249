/*
 * Lets the user create or edit one out-of-office message made of a title and a content field. The
 * message arrives through the fragment arguments set by newInstance and is rebuilt in onCreate
 * before the presenter is made from it. Save is enabled only while both fields hold non-blank text
 * and the message is not a preset, and presets are also shown read-only. Saving passes the trimmed
 * text to the presenter. The back button, and close called through the view contract, both notify
 * the host Listener.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseContentFragment;
import com.belrazo.mepsdk.R;

public class EditOooMessageFragment extends BaseContentFragment implements View.OnClickListener, OooMessageContract.View {
    private OooMessageItem message;
    private OooMessageContract.Presenter presenter;
    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout titleGroup;
    private LinearLayout contentGroup;
    private Listener listener;

    static EditOooMessageFragment newInstance(OooMessageItem message) {
        EditOooMessageFragment fragment = new EditOooMessageFragment();
        // Without a message no arguments are set, and the fragment acts as "New Message" with
        // empty fields.
        if (message != null) {
            fragment.setArguments(message.toBundle());
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt from the arguments here, so a message is only ever passed in through
        // newInstance.
        message = OooMessageItem.fromBundle(getArguments());
        presenter = new OooMessagePresenter(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_ooo_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title_custom);
        titleText.setText(message != null ? R.string.Edit_Message : R.string.New_Message);
        rightButton = (ImageButton) view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);

        titleEdit = (EditText) view.findViewById(R.id.edit_ooo_msg_title);
        contentEdit = (EditText) view.findViewById(R.id.edit_ooo_msg_content);
        titleGroup = (LinearLayout) view.findViewById(R.id.edit_ooo_msg_title_group);
        contentGroup = (LinearLayout) view.findViewById(R.id.edit_ooo_msg_content_group);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = contentEdit.getText().toString();
                // Each watcher checks its own new text s against the other field's current text.
                // For example, title "Away" with content "   " keeps save disabled, and presets
                // never enable it.
                boolean present = EditOooMessageFragment.this.isNotBlank(s);

                if (present && EditOooMessageFragment.this.isNotBlank(content)) {
                    rightButton.setEnabled(message == null || !message.isPreset());
                } else {
                    rightButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = titleEdit.getText().toString();
                boolean present = EditOooMessageFragment.this.isNotBlank(s);

                if (present && EditOooMessageFragment.this.isNotBlank(content)) {
                    rightButton.setEnabled(message == null || !message.isPreset());
                } else {
                    rightButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Set after both watchers are attached, so filling the fields also works out the save
        // button's starting state.
        titleEdit.setText(message != null ? message.title : "");
        contentEdit.setText(message != null ? message.content : "");
        // Preset messages are shown read-only; a new message leaves every field editable.
        if (message != null) {
            titleEdit.setEnabled(!message.isPreset());
            contentEdit.setEnabled(!message.isPreset());
            titleGroup.setEnabled(!message.isPreset());
            contentGroup.setEnabled(!message.isPreset());
        }

        presenter.attachView(this);
    }

    /**
     * Null and whitespace-only text both count as blank.
     */
    private boolean isNotBlank(CharSequence content) {
        return content != null && content.toString().trim().length() > 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor_toolbar, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == R.id.btn_right_custom) {
            // Both fields are trimmed before being passed on, matching the blank check that
            // enabled the button.
            presenter.saveMessage(400,
                    titleEdit.getText().toString().trim(),
                    contentEdit.getText().toString().trim());
        }
    }

    @Override
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClose();
    }
}

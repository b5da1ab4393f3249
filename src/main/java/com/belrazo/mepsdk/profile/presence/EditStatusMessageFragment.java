/*
 * A form for creating or editing one custom presence status: a title, a body text and one of three
 * presence icons picked from a spinner. The status to edit arrives as fragment arguments through
 * newInstance. A null status means a new one, and a preset status is shown read-only. Saving hands
 * the chosen presence code and the trimmed texts to the presenter. The contract's close callback
 * and the left button both notify the host through EditStatusMessageListener. The presenter is
 * attached after the form is filled, detached with the view and stopped in onDestroy.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseDialogFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtils;
import com.belrazo.mepsdk.widget.MXPresenceImageView;

public class EditStatusMessageFragment extends BaseDialogFragment implements View.OnClickListener, EditStatusMessageContract.View {

    /**
     * Presence codes offered by the icon spinner, in spinner order. A spinner position indexes
     * straight into this array when saving, and the item view labels 300 as invisible.
     */
    private static final int[] PRESENCE_VALUES = new int[]{100, 200, 300};
    private EditStatusMessageListener listener;
    private PresenceStatus presence;
    private EditText titleEdit;
    private EditText contentEdit;
    private Spinner iconSpinner;
    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private EditStatusMessageContract.Presenter presenter;

    /**
     * A null presence leaves the arguments unset, and onCreate then passes those unset arguments
     * to PresenceStatus.fromBundle.
     */
    static EditStatusMessageFragment newInstance(PresenceStatus presence) {
        EditStatusMessageFragment fragment = new EditStatusMessageFragment();
        if (presence != null) {
            fragment.setArguments(presence.toBundle());
        }
        return fragment;
    }

    /**
     * Maps a presence code to its spinner position. The loop skips index 0, but 0 is the fallback,
     * so 100 and any unknown code both give 0; for example 300 gives 2.
     */
    private static int indexOfValue(int value) {
        for (int i = 1; i < PRESENCE_VALUES.length; i++) {
            if (PRESENCE_VALUES[i] == value) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of the fragment treats a null presence as creating a new status.
        presence = PresenceStatus.fromBundle(getArguments());
        presenter = new EditStatusMessagePresenter(presence);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_presence_status_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);

        titleText = view.findViewById(R.id.tv_title_custom);
        titleText.setText(presence != null ? R.string.Edit_Status : R.string.New_Status);

        rightButton = view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);

        titleEdit = view.findViewById(R.id.edit_presence_status_title);
        iconSpinner = view.findViewById(R.id.edit_presence_status_icon_spinner);
        contentEdit = view.findViewById(R.id.edit_presence_status_content);

        // Save stays enabled only while the title holds non-whitespace text; for example, a title
        // of three spaces disables it.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) {
                    rightButton.setEnabled(true);
                } else {
                    rightButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iconSpinner.setAdapter(new StatusIconAdapter());
        // Restores the spinner position from the status code; an unknown code falls back to the
        // first icon.
        iconSpinner.setSelection(presence != null ? indexOfValue(presence.status) : 0);
        // Setting the text fires the watcher above. Save therefore starts disabled for a new
        // status and enabled for an existing one with a non-blank title.
        titleEdit.setText(presence != null ? presence.title : "");
        contentEdit.setText(presence != null ? presence.content : "");

        // Preset statuses cannot be edited
        boolean enabled = !(presence != null && presence.isPreset());
        titleEdit.setEnabled(enabled);
        iconSpinner.setEnabled(false);
        iconSpinner.setEnabled(enabled);
        contentEdit.setEnabled(enabled);

        // Attached only once every widget is set up and filled.
        presenter.attachView(this);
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
     * The left button closes without saving and the right button saves. The selected spinner
     * position picks the presence code, so the adapter must keep PRESENCE_VALUES order.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.btn_left_custom) {
            if (listener != null) {
                listener.onClose();
            }

        } else if (i == R.id.btn_right_custom) {
            presenter.saveStatus(PRESENCE_VALUES[iconSpinner.getSelectedItemPosition()],
                    titleEdit.getText().toString().trim(), contentEdit.getText().toString().trim());
        }
    }

    /**
     * Contract callback for the presenter; it does nothing without a listener.
     */
    @Override
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(EditStatusMessageListener listener) {
        this.listener = listener;
    }

    public interface EditStatusMessageListener {
        void onClose();
    }

    /**
     * Spinner adapter over PRESENCE_VALUES; each row pairs the presence icon with its label.
     */
    private class StatusIconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return PRESENCE_VALUES.length;
        }

        @Override
        public Object getItem(int position) {
            return PRESENCE_VALUES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the holder stored in its tag. For example, position 2 is 300
         * and gets the invisible label, while the other codes take their label from PresenceUtils.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StatusIconViewHolder holder;
            View view;

            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.mep_presence_edit_status_spinner_item, null);
                holder = new StatusIconViewHolder();
                holder.icon = view.findViewById(R.id.presence_status_spinner_item_icon);
                holder.text = view.findViewById(R.id.presence_status_spinner_item_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (StatusIconViewHolder) view.getTag();
            }

            int status = PRESENCE_VALUES[position];
            holder.icon.setStatus(status);
            holder.text.setText(status == 300 ?
                    R.string.Presence_Invisible : PresenceUtils.getPresenceText(status));
            return view;
        }

        class StatusIconViewHolder {
            MXPresenceImageView icon;
            TextView text;
        }
    }
}

/*
 * Shows the presence settings screen: a list of selectable statuses, an add button and an
 * out-of-office row. Each user action goes either to the presenter or to an EditPresenceListener
 * set by the host. The presenter is built in the constructor for the current user. It fills the
 * list through refreshStatuses and the out-of-office row through updateStatus. Views are bound in
 * onViewCreated, which then attaches the presenter; onDestroyView detaches it and onDestroy stops
 * it. Deleting a status first opens a confirmation dialog that carries the status as a bundle, and
 * the confirm button hands that status back to the presenter.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseDialogFragment;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtils;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

public class EditPresenceFragment extends BaseDialogFragment implements EditPresenceContract.View {

    /**
     * Routes row actions from the status list. Edit goes to the host listener, delete goes through
     * a confirmation dialog first, and selecting a row sets it as the user's current status
     * through the presenter.
     */
    private final StatusAdapter.Listener adapterListener = new StatusAdapter.Listener() {
        @Override
        public void onEditStatus(PresenceStatus st) {
            if (listener != null) {
                listener.onEditClicked(st);
            }
        }

        @Override
        public void onDeleteStatus(PresenceStatus st) {
            showDeleteConfirm(st);
        }

        @Override
        public void onStatusSelected(PresenceStatus st) {
            presenter.setStatus(st);
        }
    };
    /**
     * Read once at construction. When out of office is off, updateStatus uses its out-of-office
     * start time.
     */
    private final OrgMember currentUser;
    private final EditPresenceContract.Presenter presenter;
    private EditPresenceListener listener;
    private StatusAdapter statusAdapter;
    private TextView statusText;
    private View oooGroup;

    /**
     * All three objects are built before any view exists. That way the adapter can be handed to
     * the RecyclerView in onViewCreated, and the presenter is ready to attach.
     */
    public EditPresenceFragment() {
        statusAdapter = new StatusAdapter(adapterListener);
        currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
        presenter = new PresencePresenter(currentUser);
    }

    /**
     * Does nothing when the fragment is detached or no status is given. The tag
     * delete_presence_status is what onClickPositive uses to recognise this confirmation.
     */
    private void showDeleteConfirm(PresenceStatus st) {
        FragmentActivity activity = getActivity();
        if (activity == null || st == null) {
            return;
        }

        // The fragment itself is passed as the button listener, so both buttons call back into
        // this class.
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        builder.setTitle(R.string.Delete_Status)
                .setMessage(R.string.You_wont_be_able_to_recover)
                .setPositiveButton(R.string.Delete, this, AppConfig.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, this);
        // The status is serialised into the dialog's arguments under the key entity, so
        // onClickPositive can rebuild it from the dialog alone without keeping it in a field.
        Bundle args = new Bundle();
        args.putBundle("entity", st.toBundle());
        builder.setArguments(args);
        CommonDialogFragment dialog = builder.build();
        super.showDialog(dialog, "delete_presence_status");
    }

    /**
     * Called by the presenter when a save or status change fails; any code other than 3000 gets
     * the generic error text. Nothing is shown if the fragment is no longer attached to an
     * activity.
     */
    @Override
    public void showError(int err) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        // 3000 is reported when there is no network connection
        if (err == 3000) {
            builder.setTitle(R.string.Network_Error)
                    .setMessage(R.string.No_network_connection_Please_try_again)
                    .setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Error)
                    .setMessage(R.string.Something_went_wrong_Please_try_again)
                    .setPositiveButton(R.string.OK, this);
        }
        CommonDialogFragment dialog = builder.build();
        super.showDialog(dialog, "error");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_presence, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is an AppCompatActivity. The options menu is enabled only when
        // an action bar exists, so the up arrow can reach onOptionsItemSelected.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(view.findViewById(R.id.edit_presence_toolbar));
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        RecyclerView statuses = view.findViewById(R.id.edit_presence_status_list);
        statuses.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        statuses.setAdapter(statusAdapter);

        view.findViewById(R.id.edit_presence_status_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClicked();
                }
            }
        });

        statusText = view.findViewById(R.id.edit_presence_ooo_text);
        oooGroup = view.findViewById(R.id.edit_presence_ooo_group);
        oooGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOooClicked();
                }
            }
        });

        // Attached last because attachView at once calls refreshStatuses, which needs the adapter
        // in place. It also starts the profile presenter, whose updates write to statusText.
        presenter.attachView(this);
    }

    /**
     * Detaching only drops the view reference. The template listener is removed only by stop in
     * onDestroy, so the presenter outlives a view being recreated.
     */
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is consumed here even when no listener is set.
        if (item.getItemId() == android.R.id.home) {
            if (listener != null) {
                listener.onBackClicked();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Also hides the progress indicator. Enabled with untilTime 0 shows On. Enabled with a
     * positive untilTime shows On until that formatted time. Disabled with a start time at or
     * after now shows Starts with that time. Anything else shows Off.
     */
    @Override
    public void updateStatus(OutOfOfficeStatus.Status ooo) {
        hideProgress();
        statusAdapter.setOooStatus(ooo);
        if (ooo.isEnabled()) {
            if (ooo.untilTime > 0) {
                statusText.setText(AppConfig.getString(R.string.On_Until_Date, PresenceUtils.formatLastSeen(ooo.untilTime)));
            } else {
                statusText.setText(R.string.mep_On);
            }
        } else {
            // When out of office is off, a start time still in the future means it is scheduled.
            long t = currentUser.getOutOfOfficeStartTime();
            if (t >= System.currentTimeMillis()) {
                statusText.setText(AppConfig.getString(R.string.Starts_Date, PresenceUtils.formatLastSeen(t)));
            } else {
                statusText.setText(R.string.mep_Off);
            }
        }
    }

    /**
     * Cancel and the error dialog's OK button also reach this class, but only a positive press on
     * a dialog tagged delete_presence_status acts. A dialog whose arguments are null returns
     * early.
     */
    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        super.onClickPositive(dialog);
        final String tag = dialog.getTag();
        Bundle args = dialog.getArguments();
        if (args == null) {
            return;
        }

        if ("delete_presence_status".equals(tag)) {
            PresenceStatus status = PresenceStatus.fromBundle(args.getBundle("entity"));
            presenter.deleteStatus(status);
        }
    }

    /**
     * Rebuilds the whole list from the presenter, which places the preset statuses ahead of the
     * current templates.
     */
    @Override
    public void refreshStatuses() {
        statusAdapter.setStatuses(presenter.getStatuses());
    }

    /**
     * If no listener is set, clicks on add, edit, out-of-office and back are ignored.
     */
    void setListener(EditPresenceListener listener) {
        this.listener = listener;
    }

    /**
     * Actions the fragment never handles itself and only reports to the host.
     */
    interface EditPresenceListener {
        void onAddClicked();

        void onEditClicked(PresenceStatus st);

        void onOooClicked();

        void onBackClicked();
    }
}

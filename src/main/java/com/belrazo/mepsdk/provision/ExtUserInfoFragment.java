/*
 * Collects the first name, last name, email and welcome message for a user being provisioned. Each
 * edit is copied into the activity-scoped UserProvisionViewModel through text watchers. One
 * callback watches the view model's lookup result and status. It shows an error under the email
 * field when the entered contact already exists, and it disables the inputs while the status is
 * SENDING. When the fragment is built with editable false, known values from the view model are
 * written into the fields, and the name or email fields that get a value stay locked through later
 * status changes. Listeners added in onCreate and onViewCreated are removed in onDestroy.
 */
package com.belrazo.mepsdk.provision;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.mepsdk.R;

public class ExtUserInfoFragment extends BaseFragment {

    /**
     * Taken from the activity's ViewModelProviders scope, so any other component asking the same
     * activity for this class gets the same instance and sees the same field values.
     */
    private UserProvisionViewModel viewModel;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText messageInput;

    private TextInputLayout emailLayout;

    /**
     * Set in non-editable mode when a non-empty first name is filled in. While true,
     * setInputsEnabled keeps both name inputs disabled whatever the status is.
     */
    private boolean nameLocked;
    /**
     * Set in non-editable mode when a non-empty email is filled in. While true, setInputsEnabled
     * keeps the email input disabled.
     */
    private boolean emailLocked;

    /**
     * One callback serves both observed fields and tells them apart by comparing identity with the
     * view model's lookup result and status.
     */
    private Observable.OnPropertyChangedCallback propertyChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (observable == viewModel.getLookupResult()) {
                Contact contact = viewModel.getLookupResult().get();
                if (contact != null && contact.isInternalUser()) {
                    emailLayout.setError(getString(R.string.This_user_already_exists_in_your_contacts));
                } else if (contact != null && contact.isExternalUser()) {
                    emailLayout.setError(getString(R.string.this_client_already_exists));
                }
                // A null contact hides the error. Any non-null contact turns error display on.
                emailLayout.setErrorEnabled(contact != null);
            } else if (observable == viewModel.getStatus()) {
                // Inputs are locked only while the status is SENDING. Every other status unlocks
                // them, except fields locked with known values.
                setInputsEnabled(UserProvisionViewModel.ProvisionStatus.SENDING != viewModel.getStatus().get());
            }
        }
    };

    /**
     * Each name or email watcher copies the full current text into its view model field on every
     * change, so the view model always holds the latest input, including text set in code.
     */
    private TextWatcher firstNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            viewModel.getFirstName().set(firstNameInput.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher lastNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            viewModel.getLastName().set(lastNameInput.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // A changed email makes any earlier lookup stale. The lookup is reset and the
            // duplicate-contact error is hidden until a new result arrives through the callback.
            viewModel.getEmail().set(emailInput.getText().toString());
            viewModel.resetLookup();
            emailLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The welcome placeholder appears as a hint only while the field is both empty and
            // focused. In every other case the hint is cleared; the focus listener in
            // onViewCreated applies the same rule.
            String input = messageInput.getText().toString();
            viewModel.getWelcomeMessage().set(input);
            if (TextUtils.isEmpty(input) && messageInput.hasFocus()) {
                messageInput.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
            } else {
                messageInput.setHint("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Asks the parent not to intercept touches, so a scrolling container does not take gestures
     * meant for the message field. On ACTION_SCROLL interception is allowed again and the event is
     * consumed.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_SCROLL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
            }
            return false;
        }
    };

    /**
     * The flag goes into the arguments bundle, where isEditable reads it back.
     */
    public static Fragment newInstance(boolean editable) {
        Fragment fragment = new ExtUserInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(UserProvisionViewModel.class);
        viewModel.getLookupResult().addOnPropertyChangedCallback(propertyChangedCallback);
        viewModel.getStatus().addOnPropertyChangedCallback(propertyChangedCallback);
        // Requested on every creation, after both callbacks are registered.
        viewModel.loadWelcomeMessage();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_input_ext_user_info, container, false);
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the pager page stops being visible to the user, the soft keyboard is hidden, with
        // the first-name input passed as the view.
        if (!isVisibleToUser) {
            ViewUtils2.hideSoftKeyboard(getContext(), firstNameInput);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameInput = (EditText)view.findViewById(R.id.et_fn);
        firstNameInput.addTextChangedListener(firstNameWatcher);

        lastNameInput = (EditText)view.findViewById(R.id.et_ln);
        lastNameInput.addTextChangedListener(lastNameWatcher);

        emailInput = (EditText)view.findViewById(R.id.et_email);
        emailInput.addTextChangedListener(emailWatcher);

        emailLayout = (TextInputLayout)view.findViewById(R.id.ti_email);

        messageInput = (EditText)view.findViewById(R.id.et_msg);
        messageInput.addTextChangedListener(messageWatcher);
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String input = messageInput.getText().toString();
                boolean isEmpty = TextUtils.isEmpty(input);
                if (hasFocus && isEmpty) {
                    messageInput.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
                } else {
                    messageInput.setHint("");
                    if (!hasFocus) {
                        messageInput.requestLayout();
                    }
                }
            }
        });

        // Non-editable mode moves focus to the message field and fills in the known values,
        // locking any field that gets one.
        if (!isEditable()) {
            messageInput.requestFocus();
            // Once a first name is filled in, firstNameEditable turns false and the last-name
            // input is disabled too, so both name fields lock together. For example, first name
            // "Ann" with an empty last name still disables the last name.
            boolean firstNameEditable = true;
            String firstName = viewModel.getFirstName().get();
            if (!TextUtils.isEmpty(firstName)) {
                // setText fires firstNameWatcher, which writes the same value back into the view
                // model.
                firstNameInput.setText(firstName);
                firstNameInput.setEnabled(false);
                firstNameEditable = false;
            }

            String lastName = viewModel.getLastName().get();
            // The last name is written even when it is empty or null, unlike the first name and
            // email.
            lastNameInput.setText(lastName);
            lastNameInput.setEnabled(firstNameEditable);
            nameLocked = !firstNameEditable;

            String email = viewModel.getEmail().get();
            if (!TextUtils.isEmpty(email)) {
                emailInput.setText(email);
                emailInput.setEnabled(false);
                emailLocked = true;
            }
        }

        messageInput.setOnTouchListener(touchListener);
        // Restores a stored welcome message. setText fires messageWatcher, which stores it again
        // and clears the hint.
        if (!TextUtils.isEmpty(viewModel.getWelcomeMessage().get())) {
            messageInput.setText(viewModel.getWelcomeMessage().get());
        }

    }

    @Override
    public void onDestroy() {
        // The view model is activity-scoped and can outlive this fragment. Removing the callbacks
        // stops it from calling back into a destroyed fragment.
        firstNameInput.removeTextChangedListener(firstNameWatcher);
        lastNameInput.removeTextChangedListener(lastNameWatcher);
        emailInput.removeTextChangedListener(emailWatcher);
        messageInput.removeTextChangedListener(messageWatcher);
        viewModel.getLookupResult().removeOnPropertyChangedCallback(propertyChangedCallback);
        viewModel.getStatus().removeOnPropertyChangedCallback(propertyChangedCallback);
        super.onDestroy();
    }

    /**
     * Returns false when no arguments were set, which selects the prefilled, locking mode.
     */
    private boolean isEditable() {
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean("editable");
    }

    /**
     * The status callback is registered in onCreate, so it can run before onViewCreated assigns
     * the inputs. The null checks skip inputs that are not assigned yet.
     */
    private void setInputsEnabled(boolean enabled) {
        if (firstNameInput != null) {
            // A lock always wins over enabled. The message input has no lock and follows the
            // status alone.
            firstNameInput.setEnabled(enabled && !nameLocked);
        }
        if (lastNameInput != null) {
            lastNameInput.setEnabled(enabled && !nameLocked);
        }
        if (emailInput != null) {
            emailInput.setEnabled(enabled && !emailLocked);
        }
        if (messageInput != null) {
            messageInput.setEnabled(enabled);
        }
    }
}

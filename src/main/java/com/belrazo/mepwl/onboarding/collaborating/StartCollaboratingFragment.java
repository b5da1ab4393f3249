/*
 * Onboarding screen that shows up to five suggested contacts, each with a button to start a
 * private chat. It shares an activity-scoped OnBoardingViewModel and watches three of its
 * observable fields with one callback. The suggestion status drives the progress spinner and the
 * list. A created or updated chat that belongs to the current user refreshes the rows and is
 * broadcast locally, so ContactPickerFragment refreshes too. The bottom button shows Skip until a
 * chat is created and Get started after that; either way it opens the main window and closes
 * onboarding. View all opens InternalContactsActivity.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.contacts.ItemHolder;
import com.belrazo.mepsdk.domain.PrivateChatCreator;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StartCollaboratingFragment extends BaseFragment implements View.OnClickListener, SuggestedContactsAdapter.OnContactClickListener {

    private RecyclerView suggestedList;
    private BrandingMaterialButton getStartedButton;
    private Button viewAllButton;
    private OnBoardingViewModel viewModel;
    private SuggestedContactsAdapter adapter;
    /**
     * One callback serves all three fields and picks a branch by comparing the sender with each
     * field by identity. It is registered in onCreate, before any view exists, so the steps it
     * triggers check for missing views themselves.
     */
    private Observable.OnPropertyChangedCallback propertyListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == viewModel.getCreatedChat()) {
                onChatCreated(viewModel.getCreatedChat().get());
            } else if (sender == viewModel.getUpdatedChat()) {
                onChatUpdated(viewModel.getUpdatedChat().get());
            } else if (sender == viewModel.getSuggestionsStatus()) {
                OnBoardingViewModel.RequestStatus status = viewModel.getSuggestionsStatus().get();
                if (status == OnBoardingViewModel.RequestStatus.SUCCESS) {
                    hideProgress();
                    showSuggestedContacts();
                } else if (status == OnBoardingViewModel.RequestStatus.FAILURE) {
                    hideProgress();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the activity rather than this fragment, so its state
        // survives the fragment's view being recreated and is shared with other fragments of the
        // same activity.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getCreatedChat().addOnPropertyChangedCallback(propertyListener);
        viewModel.getUpdatedChat().addOnPropertyChangedCallback(propertyListener);
        viewModel.getSuggestionsStatus().addOnPropertyChangedCallback(propertyListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the field inherited from BaseFragment; the root layout's background is
        // filled with the brand colour.
        mRootView = inflater.inflate(R.layout.fragment_start_collaborating, container, false);
        View rootLayout = mRootView.findViewById(R.id.root);
        rootLayout.setBackgroundColor(BrandingManager.getInstance().getBrandColor());
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getStartedButton = (BrandingMaterialButton) view.findViewById(R.id.btn_get_started);
        getStartedButton.setOnClickListener(this);
        // Skip style unless a chat was already created. Only a created chat switches it to Get started.
        UserBinder createdChat = viewModel.getCreatedChat().get();
        updateGetStartedButton(createdChat != null && createdChat.getCurrentMember().isMyself());

        // The View all button opens the full contact list; its text is drawn in the brand colour.
        viewAllButton = (Button) view.findViewById(R.id.btn_view_all);
        viewAllButton.setOnClickListener(this);
        viewAllButton.setTextColor(BrandingManager.getInstance().getBrandColor());

        suggestedList = (RecyclerView) view.findViewById(R.id.rv_suggested_contacts);
        suggestedList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        adapter = new SuggestedContactsAdapter(getContext(), this);
        suggestedList.setAdapter(adapter);

        // The screen is rebuilt from the status that is already known. INIT shows the spinner
        // until the callback sees SUCCESS or FAILURE. SUCCESS fills the list at once. Any other
        // status leaves the list empty with no spinner.
        OnBoardingViewModel.RequestStatus status = viewModel.getSuggestionsStatus().get();
        if (status == OnBoardingViewModel.RequestStatus.INIT) {
            showProgress();
        } else if (status == OnBoardingViewModel.RequestStatus.SUCCESS) {
            showSuggestedContacts();
        }
    }

    @Override
    public void onDestroy() {
        // The view model outlives this fragment, so the callbacks must be removed here or it would
        // keep calling into a destroyed fragment.
        viewModel.getCreatedChat().removeOnPropertyChangedCallback(propertyListener);
        viewModel.getUpdatedChat().removeOnPropertyChangedCallback(propertyListener);
        viewModel.getSuggestionsStatus().removeOnPropertyChangedCallback(propertyListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_get_started) {
            completeOnboarding();
        } else if (id == R.id.btn_view_all) {
            openContactsList();
        }
    }

    /**
     * Called by the adapter only for contacts that have no private conversation yet.
     */
    @Override
    public void onContactClick(View view, Contact contact) {
        connectContact(contact);
    }

    /**
     * The progress spinner is hidden on both success and error. The qualified super call reaches
     * BaseFragment's hideProgress from inside the anonymous class. The button and the list do not
     * change in this callback; they react to the view model fields watched above.
     */
    private void connectContact(Contact contact) {
        this.showProgress();

        PrivateChatCreator domain = new PrivateChatCreator(new ApiCallback<String>() {
            @Override
            public void onCompleted(String binderId) {
                handleResult(binderId);
            }

            public void handleResult(String binderId) {
                Log.i("StartCollaboratingFragment", "onCompleted: result={}", binderId);
                StartCollaboratingFragment.super.hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                StartCollaboratingFragment.super.hideProgress();
            }
        });
        domain.createNonExistingChat(contact, getString(R.string.hey_connect_to_work));
    }

    /**
     * strong shows Get started with the branding style. Otherwise it shows Skip in grey; the tint
     * is cleared first so that the rounded background drawable is visible. The null check covers
     * view model callbacks that arrive before onViewCreated.
     */
    private void updateGetStartedButton(boolean strong) {
        if (getStartedButton == null) {
            return;
        }

        getStartedButton.setText(strong ? R.string.get_started : R.string.Skip);
        if (strong) {
            getStartedButton.applyBrandingStyle();
        } else {
            getStartedButton.setBackgroundTintList(null);
            getStartedButton.setTextColor(getResources().getColor(R.color.mxGrey60));
            getStartedButton.setBackgroundResource(R.drawable.round_rect_button_bg);
        }
    }

    private void openContactsList() {
        startActivity(InternalContactsActivity.createIntent(getContext()));
    }

    /**
     * Runs whether the button reads Skip or Get started: it opens the main window and then
     * finishes the hosting activity.
     */
    private void completeOnboarding() {
        MepClient.showMEPWindow(getContext());
        getActivity().finish();
    }

    /**
     * Only the first five suggestions appear. For example, 8 suggestions give rows 0–4.
     */
    private void showSuggestedContacts() {
        List<Contact> contacts = viewModel.getSuggestedContacts();
        if (contacts != null) {
            List<ItemHolder> holders = new ArrayList<>();
            // Math.min keeps subList in range when there are fewer than five suggestions; for
            // example, 3 suggestions give subList(0, 3). An empty list clears the adapter, while a
            // null list leaves it unchanged.
            for (Contact contact : contacts.subList(0, Math.min(5, contacts.size()))) {
                holders.add(ItemHolder.wrap(contact));
            }
            if (adapter != null) {
                // setItems does not notify the RecyclerView, so notifyDataSetChanged must follow
                // it.
                adapter.setItems(holders);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only a chat whose current member is the user counts. It switches the button to Get started,
     * redraws the rows so the new chat's contact shows a checkmark, and broadcasts
     * ACTION_CREATE_CHAT for ContactPickerFragment's receiver.
     */
    private void onChatCreated(UserBinder binder) {
        if (binder != null) {
            if (binder.getCurrentMember().isMyself()) {
                updateGetStartedButton(true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Intent intent = new Intent("com.belrazo.moxo.ACTION_CREATE_CHAT");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Same as a created chat, except that the button is left as it is and ACTION_UPDATE_CHAT is
     * broadcast instead.
     */
    private void onChatUpdated(UserBinder binder) {
        if (binder != null) {
            if (binder.getCurrentMember().isMyself()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Intent intent = new Intent("com.belrazo.moxo.ACTION_UPDATE_CHAT");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }
}

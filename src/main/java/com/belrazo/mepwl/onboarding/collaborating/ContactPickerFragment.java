/*
 * Lists contacts with a round icon on each row: a checkmark when a private conversation with that
 * user already exists, or a brand-tinted plus when none does. Tapping the plus asks
 * PrivateChatCreator to create the chat with a localized greeting, and a progress dialog stays up
 * until the callback returns. A local broadcast receiver lives from onCreate to onDestroy. It
 * refreshes the list whenever StartCollaboratingFragment broadcasts a created or updated chat, so
 * each row's icon is worked out again on the next bind.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.contacts.ContactListAdapter;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.contacts.ItemHolder;
import com.belrazo.mepsdk.domain.PrivateChatCreator;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class ContactPickerFragment extends ContactsFragment {

    /**
     * Puts choiceMode and contact_type into the arguments before the fragment is attached, so they
     * are in place when its lifecycle starts; the values 0 and 2 are passed through as they stand.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ContactPickerFragment();
        Bundle args = new Bundle();
        args.putInt("choiceMode", 0);
        args.putInt("contact_type", 2);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Redraws every bound row so that onItemBound checks each contact's conversation again; the
     * null check covers broadcasts that arrive before the inherited list adapter exists.
     */
    private BroadcastReceiver contactsChangedReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregistration of the same receiver instance in
        // onDestroy; leaving out either half would either miss refreshes or keep the fragment
        // referenced by the broadcast manager.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrazo.moxo.ACTION_CREATE_CHAT");
        filter.addAction("com.belrazo.moxo.ACTION_UPDATE_CHAT");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(contactsChangedReceiver, filter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contactsChangedReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemBound(ContactListAdapter.ContactViewHolder holder, ItemHolder itemHolder) {
        // Rows in this picker are acted on through the round icon, so the selection checkbox is
        // hidden on every bind.
        if (holder.getCheckBox() != null) {
            holder.getCheckBox().setVisibility(View.GONE);
        }
        ViewStub extraStub = holder.getExtraStub();
        // set up the circle view only once per holder
        if (extraStub != null && extraStub.getLayoutResource() == 0) {
            // Once inflated, the stub has left the view hierarchy and a second inflate would fail,
            // so the non-zero layout resource set here marks the holder as done.
            extraStub.setLayoutResource(R.layout.partial_circle_view);
            ImageView circleView = (ImageView)extraStub.inflate();
            // This listener is attached only once per holder, so it reads the contact from the
            // view's tag; that tag is reset on every bind, so a recycled row acts on its current
            // contact.
            circleView.setOnClickListener((v) -> {
                Contact contact = (Contact) v.getTag();
                if (contact != null) {
                    connectContact(contact);
                }
            });
        }
        // The circle is looked up by id on each bind, because it is created only on the holder's
        // first bind.
        ImageView circleView = (ImageView)holder.itemView.findViewById(R.id.extra);
        if (circleView != null) {
            Contact contact = itemHolder.getItem();
            circleView.setTag(contact);
            ConversationManager manager = BelrazoCore.getInstance().getConversationManager();
            // If the manager or contact is null, the icon is left as it was, so a recycled row can
            // keep the previous contact's image.
            if (manager != null && contact != null) {
                UserBinder chat = manager.getPrivateConversation(contact.getUserId());
                if (chat != null) {
                    circleView.setImageResource(R.drawable.ic_circle_checkmark);
                } else {
                    // Layers 0 and 1 of the plus drawable are both multiplied by the brand colour,
                    // and the background layer is faded to alpha 0x13, which is 19 of 255 or about
                    // 7% opacity.
                    LayerDrawable icon = (LayerDrawable)AppConfig.getDrawable(R.drawable.ic_circle_plus);
                    Drawable background = icon.getDrawable(0);
                    if (background != null) {
                        background.setColorFilter(BrandingManager.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                        background.setAlpha(0x13);
                    }
                    Drawable foreground = icon.getDrawable(1);
                    if (foreground != null) {
                        foreground.setColorFilter(BrandingManager.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                    }
                    circleView.setImageDrawable(icon);
                }
            }
        }
    }

    /**
     * Unbinding needs no cleanup, because the tag and icon are overwritten on the next bind.
     */
    public void onUnbindViewHolder(ItemHolder itemHolder) {
        /// DO NOTHING
    }

    /**
     * Both the success and error paths dismiss the progress dialog. The callback only logs the new
     * chat id, so the row's icon changes only after the adapter is refreshed, for example by the
     * receiver above.
     */
    private void connectContact(Contact contact) {
        ProgressHelper.showProgress(getContext(), false);
        PrivateChatCreator domain = new PrivateChatCreator(new ApiCallback<String>() {
            @Override
            public void onCompleted(String s) {
                handleResult(s);
            }

            public void handleResult(String chatId) {
                Log.i(TAG, "onCompleted: result={}", chatId);
                ProgressHelper.dismiss();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ProgressHelper.dismiss();
            }
        });
        domain.createNonExistingChat(contact, getString(R.string.hey_connect_to_work));
    }
}

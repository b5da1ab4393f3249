/*
 * Shows one email address, taken from the "email" argument, with actions to copy it to the
 * clipboard or open the system contacts editor pre-filled with it. onCreate reads the address,
 * onViewCreated sets up a toolbar with an up arrow and binds both click handlers, and the up item
 * acts as back.
 */
package com.belrazo.mepsdk.conversation;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.ToastUtils;

public class EmailFragment extends BaseFragment {

    public static final String TAG = "EmailFragment";

    /**
     * Null when there are no arguments or they lack the key, in which case the text view shows
     * nothing and addToContacts adds no email.
     */
    public String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            email = args.getString("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mep_fragment_conversation_setting_email, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.conversation_email_toolbar);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        TextView textView = view.findViewById(R.id.conversation_email_address);
        textView.setText(email);

        View copyLayout = view.findViewById(R.id.conversation_email_copy);
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when the fragment is no longer attached, since the clipboard service needs
                // the activity as context.
                Context context = getActivity();
                if (context == null) {
                    return;
                }

                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("MEP", email);
                manager.setPrimaryClip(clipData);
                // The toast appears only if the clipboard reports a primary clip after it was set.
                if (manager.hasPrimaryClip()) {
                    ToastUtils.showMessage(view, R.string.Successfully_copied, -1);
                }
            }
        });

        View addLayout = view.findViewById(R.id.conversation_email_add_contact_group);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToContacts();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void addToContacts() {
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact
        // or create a new one. The email is added as a work address only when it is non-empty.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        // If no app can handle the intent, a failure message is shown and the exception goes no
        // further.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewUtils2.showMessage(getContext(), R.string.Failed);
        }
    }
}

/*
 * Keeps the owner's contacts as SimpleContact items through the inherited subscribe-and-retrieve
 * handling, identified by each contact's user id. parseItems turns an initial response into items.
 * classifyChanges applies later changes to the inherited items and sorts them into added, updated
 * and deleted.
 */
package com.belrazo.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;

final class ContactCache extends SubscribableList<SimpleContact> {
    private static final String TAG = "ContactCache";

    ContactCache(@NonNull Sdk sdk) {
        super(sdk, sdk.getOwnerId(), "contacts");
    }

    @Override
    protected void customizeRequest(Request request) {
        super.customizeRequest(request);

        // The superclass customization runs first, then this flag is added to the request.
        request.setParam("is_initall_contact", Boolean.TRUE);
    }

    @Override
    protected Collection<SimpleContact> parseItems(@NonNull Collection<PasswordPolicy> contacts) {
        Collection<SimpleContact> items = new ArrayList<>(contacts.size());

        for (PasswordPolicy contactInfo : contacts) {
            String userId = contactInfo.getString("id");
            // Entries with an empty or missing id are logged and skipped, so the result can be
            // shorter than the input.
            if (TextUtils.isEmpty(userId)) {
                Log.w(TAG, "parse retrieve response error: empty id.");
                continue;
            }

            items.add(new SimpleContact(ownerId, userId));
        }

        return items;
    }

    @Override
    protected void classifyChanges(@NonNull Collection<PasswordPolicy> contacts,
                                   @NonNull Collection<SimpleContact> added,
                                   @NonNull Collection<SimpleContact> updated,
                                   @NonNull Collection<SimpleContact> deleted) {
        for (PasswordPolicy contactInfo : contacts) {
            String userId = contactInfo.getString("id");
            if (TextUtils.isEmpty(userId)) {
                Log.w(TAG, "parse subscribe response error: empty id.");
                continue;
            }

            // Lookup is a linear scan of the items by id, so each change costs time in proportion
            // to the number of cached contacts.
            SimpleContact existedObj = null;
            for (SimpleContact contact : items) {
                if (userId.equals(contact.getId())) {
                    existedObj = contact;
                    break;
                }
            }

            String operation = contactInfo.getString("operation");
            // ADD and UPDATE both insert or update. A contact already held is reported as updated
            // as the same object, and a new id is created and added. DELETE of an unknown id, and
            // any other operation, change nothing.
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (existedObj != null) {
                    updated.add(existedObj);
                } else {
                    SimpleContact contact = new SimpleContact(ownerId, userId);
                    items.add(contact);
                    added.add(contact);
                }
            } else if ("DELETE".equals(operation)) {
                if (existedObj != null) {
                    items.remove(existedObj);
                    deleted.add(existedObj);
                }
            }
        }
    }
}

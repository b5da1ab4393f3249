package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Contact;

/**
 * A row of a contact picker: the picked thing (a contact, member or team; an action row has
 * none) and whether it is selected (picked in a list) or checked (kept as an invitee). It travels
 * between screens by the entity's place in the store (its class, object id and item id).
 */
public class ContactInfo<T> implements Parcelable {
    private final T data;
    private boolean selected;
    private boolean checked;

    public ContactInfo(T data) {
        this.data = data;
    }

    public static ContactInfo<Contact> from(Contact contact) {
        return new ContactInfo<>(contact);
    }

    /** Initials for an avatar: the first letters of first and last name, else of the name. */
    public static String getInitials(Contact contact) {
        if (contact == null) {
            return "";
        }
        String first = contact.getFirstName(), last = contact.getLastName();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(first)) {
            sb.append(first.charAt(0));
        }
        if (!TextUtils.isEmpty(last)) {
            sb.append(last.charAt(0));
        }
        if (sb.length() == 0) {
            String name = TextUtils.isEmpty(contact.getName()) ? contact.getEmail() : contact.getName();
            if (!TextUtils.isEmpty(name)) {
                sb.append(name.charAt(0));
            }
        }
        return sb.toString().toUpperCase();
    }

    public static String getAvatarName(Contact contact) {
        return getInitials(contact);
    }

    public T getData() {
        return data;
    }

    public T getEntity() {
        return data;
    }

    /** The data as a contact, or null when it is none. */
    public Contact getContact() {
        return data instanceof Contact ? (Contact) data : null;
    }

    public String getId() {
        return getUserId();
    }

    public String getUserId() {
        Contact c = getContact();
        return c == null ? null : c.getUserId();
    }

    /** What tells two rows of the same person apart from others: the user id, else the email. */
    public String getUniqueKey() {
        String id = getUserId();
        return TextUtils.isEmpty(id) ? getEmail() : id;
    }

    public String getName() {
        Contact c = getContact();
        if (c == null) {
            return data == null ? "" : String.valueOf(data);
        }
        return TextUtils.isEmpty(c.getName()) ? c.getEmail() : c.getName();
    }

    public String getEmail() {
        Contact c = getContact();
        return c == null ? null : c.getEmail();
    }

    public String getPhoneNumber() {
        Contact c = getContact();
        return c == null ? null : c.getPhoneNumber();
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    public String getOrgId() {
        Contact c = getContact();
        return c == null ? null : c.getOrgId();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        BaseEntity entity = data instanceof BaseEntity ? (BaseEntity) data : null;
        out.writeString(entity == null ? null : entity.getClass().getName());
        out.writeString(entity == null ? null : entity.getObjectId());
        out.writeString(entity == null ? null : entity.getItemId());
        out.writeInt(selected ? 1 : 0);
        out.writeInt(checked ? 1 : 0);
    }

    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            String type = in.readString(), objectId = in.readString(), itemId = in.readString();
            Object entity = null;
            if (type != null) {
                try {
                    entity = Class.forName(type).getConstructor(String.class, String.class)
                            .newInstance(objectId, itemId);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot make " + type, e);
                }
            }
            ContactInfo<Object> info = new ContactInfo<>(entity);
            info.selected = in.readInt() == 1;
            info.checked = in.readInt() == 1;
            return info;
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}

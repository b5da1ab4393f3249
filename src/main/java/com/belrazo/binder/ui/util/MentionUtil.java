package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.mention.MentionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @mentions in a text: "@" followed by a person's name as the mention list shows it.
 */
public final class MentionUtil {
    private MentionUtil() {
    }

    /** The user ids of the people mentioned in the text, each once. */
    public static List<String> getMentionedIds(String text, List<?> people) {
        List<String> ids = new ArrayList<>();
        for (Object o : people) {
            if (o instanceof Contact) {
                Contact c = (Contact) o;
                String id = c.getUserId();
                if (mentions(text, ContactNameFormatter.format(c), people) && id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** True if "@" + name occurs at a place where no longer name of another person matches. */
    private static boolean mentions(String text, String name, List<?> people) {
        String tag = "@" + name;
        for (int i = text.indexOf(tag); i >= 0; i = text.indexOf(tag, i + 1)) {
            boolean longer = false;
            for (Object p : people) {
                if (p instanceof Contact) {
                    String other = "@" + ContactNameFormatter.format((Contact) p);
                    if (other.length() > tag.length() && text.startsWith(other, i)) {
                        longer = true;
                        break;
                    }
                }
            }
            if (!longer) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static void addMembers(MentionAdapter adapter, List<Member> members) {
        for (Member m : members) {
            adapter.addItem(m);
        }
    }

    @SuppressWarnings("unchecked")
    public static void addContacts(MentionAdapter adapter, List<UserContact> contacts) {
        for (UserContact c : contacts) {
            adapter.addItem(c);
        }
    }
}

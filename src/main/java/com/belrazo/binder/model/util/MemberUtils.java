package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on the members of a binder.
 */
public final class MemberUtils {
    private MemberUtils() {
    }

    /** The members one can call or meet: the others who have joined (not pending, not teams). */
    public static List<Member> filterMembers(List<Member> members) {
        List<Member> result = new ArrayList<>();
        for (Member m : members) {
            if (!m.isMyself() && !m.isPending() && !m.isTeam()) {
                result.add(m);
            }
        }
        return result;
    }
}

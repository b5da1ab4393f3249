/*
 * Decides whether a BinderTransaction passes a set of ActionFilter items. The constructor sorts
 * the items by type code into sub category and beneficiary lists, created and due date bounds,
 * amount bounds and a currency. matches then runs one check per criterion. It reads the creation
 * time from the transaction and every other value from the transaction's custom field map. A
 * criterion left unset accepts every transaction.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransactionFilter {

    // sub categories
    private List<String> subCategories = new ArrayList<>();
    // beneficiaries
    private List<String> beneficiaries = new ArrayList<>();
    private List<ActionFilter> filters = new ArrayList<>();

    // Date range
    private long createdFrom = -1;
    private long createdTo = -1;
    /**
     * As with the created pair, -1 leaves a side open. Real timestamps are compared strictly, so a
     * value equal to a bound is rejected.
     */
    private long dueFrom = -1;
    private long dueTo = -1;

    private Double minAmount = null;
    private Double maxAmount = null;

    /**
     * null accepts any currency. Each type 105 item overwrites this field, so when there are
     * several currency items only the last one takes effect.
     */
    private String currency = null;

    public TransactionFilter(List<ActionFilter> items) {
        filters.clear();
        filters.addAll(items);
        // 100 sub category, 101 beneficiary, 102 created date, 103 due date, 104 amount, 105 currency
        for (ActionFilter item : filters) {
            if (item.getType() == 100) {
                // Types 100 and 101 add up across items, so several values widen the match. Types
                // 102 to 105 replace earlier values, so the last item of each of those types wins.
                subCategories.add(item.getValue());
            } else if (item.getType() == 101) {
                beneficiaries.add(item.getValue());
            } else if (item.getType() == 102) {
                createdFrom = item.getFromDate();
                createdTo = item.getToDate();
            } else if (item.getType() == 103) {
                dueFrom = item.getFromDate();
                dueTo = item.getToDate();
            } else if (item.getType() == 104) {
                minAmount = item.getMinAmount();
                maxAmount = item.getMaxAmount();
            } else if (item.getType() == 105) {
                currency = item.getValue();
            }

        }
    }

    private boolean matchesSubCategory(Map<String, String> item) {
        return (subCategories.size() == 0) || (item.containsKey("sub_category") && subCategories.contains(item.get("sub_category")));
    }

    private boolean matchesBeneficiary(Map<String, String> item) {
        return (beneficiaries.size() == 0) || (item.containsKey("beneficiary") && beneficiaries.contains(item.get("beneficiary")));
    }

    private boolean matchesCreatedDate(BinderTransaction transaction) {
        long created = transaction.getCreatedTime();
        // For example, with createdFrom 1000 and createdTo 2000, a created time of 1500 passes,
        // while 1000 and 2000 both fail.
        return (createdFrom == -1 || createdFrom < created) && (createdTo == -1 || createdTo > created);
    }

    private boolean matchesDueDate(Map<String, String> item) {
        // Without either due bound the key is not needed. Otherwise due_date must be a decimal
        // string, because Long.valueOf throws NumberFormatException on anything else and that
        // exception leaves matches.
        return (dueFrom == -1 && dueTo == -1) || (item.containsKey("due_date") && (dueFrom == -1 || dueFrom < Long.valueOf(item.get("due_date"))) && (dueTo == -1 || dueTo > Long.valueOf(item.get("due_date"))));
    }

    private boolean matchesCurrency(Map<String, String> item) {
        return currency == null || (item.containsKey("currency") && TextUtils.equals(item.get("currency"), currency));
    }

    private boolean matchesAmount(Map<String, String> item) {
        // A null bound is open, so "greater than 10" alone still filters.
        return (minAmount == null && maxAmount == null) || (item.containsKey("amount") && (minAmount == null || minAmount < Double.valueOf(item.get("amount"))) && (maxAmount == null || maxAmount > Double.valueOf(item.get("amount"))));
    }

    public boolean matches(BinderTransaction item) {
        final Map<String, String> customFields = item.getFilters();
        // With no filter items this returns false for every transaction. Otherwise all six checks
        // must pass, and && stops at the first failure, so later parses are skipped.
        return (filters != null && filters.size() > 0 && matchesSubCategory(customFields) && matchesBeneficiary(customFields) && matchesCreatedDate(item) && matchesDueDate(customFields) && matchesCurrency(customFields) && matchesAmount(customFields));
    }
}

/*
 * Keeps the owner's transaction boards as BinderTransaction items, taken from each board's
 * transactions, and answers title searches and field-value tallies over them. Completed
 * transactions created before a cutoff fixed at construction are left out, both when items are
 * first parsed and when they would be added later. Search and tally take an optional filter for
 * completed, incomplete or all items. On reset, registered listeners are told once and then
 * dropped.
 */
package com.belrazo.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

public final class TransactionBoardCache extends SubscribableList<BinderTransaction> {
    private static final String TAG = "TransactionBoardCache";

    private final BoardFilter completedFilter = new BoardFilter() {
        @Override
        public boolean matches(@NonNull BinderTransaction board) {
            return board.isCompleted();
        }
    };

    private final BoardFilter incompleteFilter = new BoardFilter() {
        @Override
        public boolean matches(@NonNull BinderTransaction board) {
            return !board.isCompleted();
        }
    };

    private final Comparator<CountedItem> countComparator = new Comparator<CountedItem>() {
        @Override
        public int compare(CountedItem o1, CountedItem o2) {
            // Sorts in descending order of count; passing the second item first to Integer.compare
            // puts larger counts first.
            return compareCount(o1, o2);
        }

        public int compareCount(CountedItem o1, CountedItem o2) {
            return Integer.compare(o2.count, o1.count);
        }
    };

    private final long staleBefore;

    private final ArraySet<TransactionBoardListener> listeners = new ArraySet<>();

    TransactionBoardCache(@NonNull Sdk sdk) {
        super(sdk, sdk.getOwnerId(), "transaction_boards");

        // 30 天
        long threshold = 30L * 24 * 60 * 60 * 1000;
        // The product is 2,592,000,000 ms, which is beyond int range, hence the 30L literal. The
        // cutoff is computed once, so it stays tied to when this cache was created.
        staleBefore = System.currentTimeMillis() - threshold;
    }

    @NonNull
    public List<BinderTransaction> searchBoards(@Nullable Boolean filterCompleted, String keyword) {
        // A null flag means no filter; true keeps only completed transactions and false keeps only
        // incomplete ones.
        if (filterCompleted == null) {
            return searchBoards((BoardFilter) null, keyword);
        }

        BoardFilter filter = filterCompleted ? completedFilter : incompleteFilter;
        return searchBoards(filter, keyword);
    }

    /**
     * Transactions without a title never match, even with a null keyword. A null keyword matches
     * every titled transaction. Otherwise a match on the title, or failing that on any extra field
     * value, adds the transaction once; StringUtils.contains returns false when either argument is
     * null.
     */
    @NonNull
    private List<BinderTransaction> searchBoards(BoardFilter filter, @Nullable String keyword) {
        List<BinderTransaction> result = new ArrayList<>(items.size());

        for (BinderTransaction transaction : items) {
            if (filter != null && !filter.matches(transaction)) {
                continue;
            }

            String title = transaction.getTitle();
            if (TextUtils.isEmpty(title)) {
                continue;
            }

            if (keyword == null || StringUtils.contains(title, keyword)) {
                result.add(transaction);
                continue;
            }

            String[] fieldNames = transaction.getExtraFieldValues();
            for (String fieldName : fieldNames) {
                if (StringUtils.contains(fieldName, keyword)) {
                    result.add(transaction);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Holds a value and how often it was seen; a new item starts at one because the constructor
     * counts the first sighting.
     */
    private static class CountedItem<T> {
        T value;
        int count = 0;

        CountedItem(T aValue) {
            this.value = aValue;
            increment();
        }

        void increment() {
            ++count;
        }
    }

    @NonNull
    public List<String> getFieldValues(@Nullable Boolean filterCompleted, @NonNull String fieldName) {
        if (filterCompleted == null) {
            return collectFieldValues(null, fieldName);
        }

        BoardFilter filter = filterCompleted ? completedFilter : incompleteFilter;
        return collectFieldValues(filter, fieldName);
    }

    @NonNull
    private List<String> collectFieldValues(BoardFilter filter, @NonNull String fieldName) {
        // This local list shadows the inherited items field, hence this.items for the cached
        // transactions.
        List<CountedItem> items = new ArrayList<>(this.items.size());

        for (BinderTransaction transaction : this.items) {
            if (filter != null && !filter.matches(transaction)) {
                continue;
            }

            Map<String, String> fields = transaction.getFilters();
            if (!fields.containsKey(fieldName)) {
                continue;
            }

            String value = fields.get(fieldName);

            // Each value is matched by a linear scan, so every distinct value ends up with its
            // count; for values A, B, A the list holds A with 2 and B with 1.
            CountedItem existedItem = null;
            for (CountedItem item : items) {
                if (((String) item.value).equals(value)) {
                    existedItem = item;
                    break;
                }
            }

            if (existedItem == null) {
                items.add(new CountedItem(value));
            } else {
                existedItem.increment();
            }
        }

        // Collections.sort is stable, so values with equal counts keep the order in which they
        // were first seen; the A, B, A example yields A then B.
        Collections.sort(items, countComparator);

        ArrayList<String> result = new ArrayList<>(items.size());
        for (CountedItem item : items) {
            result.add((String)item.value);
        }

        return result;
    }

    public void addListener(TransactionBoardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TransactionBoardListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected Collection<BinderTransaction> parseItems(@NonNull Collection<PasswordPolicy> boards) {
        Collection<BinderTransaction> transactions = new ArrayList<>();

        for (PasswordPolicy board : boards) {
            String boardId = board.getString("id");
            UserBinder binder = new UserBinder(ownerId, boardId);
            Collection<BinderTransaction> txns = binder.getTransactions();

            // 每个会话应只有一个事务
            if (txns.isEmpty() || txns.size() > 1) {
                // Other counts are only logged; every non-stale transaction of the board is still
                // kept.
                Log.w(TAG, "Unexpected transaction count={}", txns.size());
            }

            for (BinderTransaction transaction : txns) {
                if (isStale(transaction)) {
                    continue;
                }
                transactions.add(transaction);
            }
        }

        return transactions;
    }

    @Override
    protected void classifyChanges(@NonNull Collection<PasswordPolicy> responses,
                                   @NonNull Collection<BinderTransaction> added,
                                   @NonNull Collection<BinderTransaction> updated,
                                   @NonNull Collection<BinderTransaction> deleted) {
        for (PasswordPolicy board : responses) {
            String boardId = board.getString("id");
            UserBinder binder = new UserBinder(ownerId, boardId);

            String operation = board.getString("operation");
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                // ADD and UPDATE report known transactions as updated and add new ones unless they
                // are stale; a stale new transaction is skipped without a report.
                for (BinderTransaction transaction : binder.getTransactions()) {
                    if (items.contains(transaction)) {
                        updated.add(transaction);
                    } else {
                        if (isStale(transaction)) {
                            continue;
                        }
                        items.add(transaction);
                        added.add(transaction);
                    }
                }
            } else if ("DELETE".equals(operation)) {
                // DELETE removes every cached transaction whose custom data parses to this board's
                // binder. It removes through the iterator, so removal during the scan is allowed.
                Iterator<BinderTransaction> iter = items.iterator();
                while (iter.hasNext()) {
                    BinderTransaction transaction = iter.next();
                    if (binder.equals(transaction.parseCustomData())) {
                        iter.remove();
                        deleted.add(transaction);
                    }
                }
            }
        }
    }

    @Override
    protected void reset() {
        // Listeners are notified after the superclass reset and then cleared, so any that still
        // want resets must add themselves again.
        super.reset();
        for (TransactionBoardListener listener : listeners) {
            listener.onReset();
        }

        listeners.clear();
    }

    private boolean isStale(@NonNull BinderTransaction transaction) {
        // A transaction is stale only if it is completed and was created before the cutoff;
        // incomplete ones are kept however old they are.
        return transaction.isCompleted() && (staleBefore > transaction.getCreatedTime());
    }

    private interface BoardFilter {
        boolean matches(@NonNull BinderTransaction board);
    }

    public interface TransactionBoardListener {
        void onReset();
    }
}

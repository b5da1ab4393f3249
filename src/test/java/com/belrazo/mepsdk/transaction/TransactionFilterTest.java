/*
 * Opens three transactions as Grace through Integration and reads them back from the transaction
 * board cache. It then checks which titles TransactionUtils.filterByTransactions keeps for single
 * filters and for a pair of filters. The titles helper filters a fresh copy each time, so every
 * assertion starts from the full list.
 */
package com.belrazo.mepsdk.transaction;

import static com.belrazo.testing.LocalServer.GRACE;
import static com.belrazo.testing.LocalServer.GRACE_PASSWORD;
import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;
import com.belrazo.mepsdk.util.TransactionUtils;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionFilterTest {

    /**
     * Works on a copy because the result is read back from the list handed to
     * filterByTransactions. Sorting the titles makes each comparison independent of the cache's
     * order.
     */
    private static List<String> titles(List<BinderTransaction> all, ActionFilter... filters) {
        List<BinderTransaction> kept = new ArrayList<>(all);
        TransactionUtils.filterByTransactions(kept, Arrays.asList(filters));
        List<String> titles = new ArrayList<>();
        for (BinderTransaction transaction : kept) {
            titles.add(transaction.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void matchesEachFieldAndAnAmountRangeOpenOnOneSide() throws Exception {
        LocalServer.login(GRACE, GRACE_PASSWORD);
        Integration integration = new Integration();
        integration.open("Desk", "Acme", "USD", "100", false, false);
        integration.open("Lamp", "Acme", "USD", "900", false, false);
        integration.open("Travel", "Globex", "EUR", "20", false, false);
        List<BinderTransaction> all = BelrazoCore.getInstance().getTransactionBoardCache().retrieve();

        // With 150 on one side and an empty string on the other, only Lamp (900) is kept. Swapping
        // the sides keeps Desk (100) and Travel (20), whatever the currency, so an empty bound
        // leaves that side open.
        assertEquals(Arrays.asList("Lamp"), titles(all, new ActionFilter(104, "150", "")));
        assertEquals(Arrays.asList("Desk", "Travel"), titles(all, new ActionFilter(104, "", "150")));
        assertEquals(Arrays.asList("Travel"), titles(all, new ActionFilter(101, "Globex")));
        // Passing two filters at once still drops Travel, whose currency is EUR.
        assertEquals(Arrays.asList("Desk", "Lamp"), titles(all, new ActionFilter(100, "Purchase"), new ActionFilter(105, "USD")));
        integration.callback.shutdown();
    }
}

/*
 * Checks the transaction board cache as Alice. After she subscribes and the data loads, a search
 * finds the single pending laptop approval, and submitting its first step completes it and raises
 * an update event. Submitting the same step a second time fails with 409.
 */
package com.belrazo.core;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionBoardCacheTest {

    @Test
    public void listsTransactionsAndSubmitsAStep() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        TransactionBoardCache cache = BelrazoCore.getInstance().getTransactionBoardCache();
        final List<BinderTransaction> updated = new ArrayList<>();
        cache.subscribe(new SubscriptionListener<BinderTransaction>() {
            @Override
            public void onCreated(Collection<BinderTransaction> items) {
            }

            @Override
            public void onUpdated(Collection<BinderTransaction> items) {
                updated.addAll(items);
            }

            @Override
            public void onDeleted(Collection<BinderTransaction> items) {
            }
        });
        idle();
        // "Notebook" does not appear in the title yet still matches, so the search looks beyond
        // titles.
        List<BinderTransaction> pending = cache.searchBoards(false, "Notebook");
        assertEquals(1, pending.size());
        BinderTransaction txn = pending.get(0);
        assertEquals("Approve laptop purchase", txn.getTitle());
        // "laptop", as written in the title, returns the same one-item list.
        assertEquals(pending, cache.searchBoards(false, "laptop"));
        // Alice still has to act before the step is submitted.
        assertTrue(txn.isActionRequired());

        BinderStep.Step step = txn.getSteps().get(0);
        Outcome<Void> submitted = new Outcome<>(), again = new Outcome<>();
        txn.submitStep(step, submitted);
        idle();
        assertTrue(submitted.completed);
        // The transaction itself arrives in the first update event.
        assertEquals(txn, updated.get(0));
        assertTrue(txn.isCompleted());
        assertFalse(txn.isActionRequired());
        // The step's first action log records the button id "approve".
        assertEquals("approve", step.getActionLogs().get(0).getClickButtonId());

        txn.submitStep(step, again);
        idle();
        assertEquals(409, again.errorCode);
    }
}

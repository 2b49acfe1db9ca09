/*
 * Checks that a purchase Play owns but the server has no order for is refused. queryPurchases
 * finds GPA.9, the game gets exactly two doGoogleEventVerifyFailed events with 67009, and FakePlay
 * consumes nothing.
 */
package com.pribevan.mars.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.billing.client.FakePlay;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GoogleVerifyRefusedTest {
    @Test
    public void purchaseWithoutServerOrderIsNeverConsumed() throws Exception {
        BillingHost.login();
        List<String> events = new CopyOnWriteArrayList<>();
        GooglePlatform.Callback = StandIn.record(GooglePlatform.MessageProcess.class, events);
        FakePlay play = FakePlay.start();
        GoogleBillingManager gbm = GoogleBillingManager.getInstance();
        // Cleared so only events from the query below are compared.
        events.clear();

        play.owned.add(FakePlay.purchase("GPA.9", "gem.500"));
        gbm.queryPurchases();
        // Waits for both refusals and for the manager to drop its pending purchase, so the exact
        // list below is final.
        StandIn.await(() -> events.size() >= 2 && !gbm.hasPendingPurchase());
        // refused twice, then the batch stops; nothing is consumed
        assertEquals(List.of("doGoogleEventVerifyFailed [67009]", "doGoogleEventVerifyFailed [67009]"), events);
        assertTrue(play.consumed.isEmpty());
    }
}

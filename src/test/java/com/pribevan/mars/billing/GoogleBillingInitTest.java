/*
 * Checks Google billing setup against the real Play Billing library under Robolectric. After
 * login, init returns 0 and the game hears that init finished and that the inventory query came
 * back with code 3 and no products. The manager still counts as connected, and no product details
 * are cached.
 */
package com.pribevan.mars.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingInitTest {
    @Test
    public void initLoadsProductIdsAndReportsPlayUnavailable() throws Exception {
        BillingHost.login();
        List<String> events = new CopyOnWriteArrayList<>();
        // The recorder turns each GooglePlatform call into its name plus bracketed arguments,
        // which is what the list comparison below matches in order.
        GooglePlatform.Callback = StandIn.record(GooglePlatform.MessageProcess.class, events);
        GoogleBillingManager gbm = GoogleBillingManager.getInstance();

        assertEquals(0, gbm.init("key", "p1", "s1", "nick", 0));
        StandIn.await(() -> StandIn.received(events, "doGoogleEventQueryInventory"));
        // the real library under Robolectric: billing unavailable (3), so nothing can be bought
        assertEquals(List.of("doGoogleEventInitFinished [0, 3]", "doGoogleEventQueryInventory [3, []]"), events);
        assertTrue(gbm.isConnected());
        // Null because the empty inventory left no ProductDetails to look up.
        assertEquals(null, gbm.getProductDetails("gem.100"));
    }
}

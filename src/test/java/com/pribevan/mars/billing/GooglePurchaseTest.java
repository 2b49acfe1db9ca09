/*
 * Drives Google purchases end to end against FakePlay and the StandIn server. Each test logs in,
 * installs FakePlay and records GooglePlatform events, then buys or scripts owned purchases and
 * checks the events, the tokens Play consumed and the server's order state. buy scripts one Play
 * result, starts the purchase and waits for a named event; orderState and givenOrder read the
 * server's and the game's view of an order. restart rewrites private fields of the manager
 * singleton by reflection to mimic a new process.
 */
package com.pribevan.mars.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.billing.client.FakePlay;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.stub.BillingCommands;
import com.pribevan.mars.stub.MarsAgentServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    private GoogleBillingManager gbm;
    /**
     * Copy-on-write, so the test can iterate the list while callbacks are still appending to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private MarsAgentServer server;
    private FakePlay play;

    @Before
    public void setUp() throws Exception {
        server = BillingHost.login();
        gbm = GoogleBillingManager.getInstance();
        GooglePlatform.Callback = StandIn.record(GooglePlatform.MessageProcess.class, events);
        play = FakePlay.start();
        // Cleared after FakePlay.start, because its connect and inventory load may already have
        // sent events the tests must not count.
        events.clear();
    }

    private void buy(String sku, Purchase paid, String until) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the 1000 ms purchase throttle
        // launchBillingFlow takes this once; null there makes Play answer USER_CANCELED (1).
        play.next = paid;
        assertEquals(0, gbm.purchase(sku, "payload", false));
        StandIn.await(() -> StandIn.received(events, until));
    }

    /**
     * Finds an order by its Google order id rather than the server's own id, and gives "none" when
     * the server has no such order.
     */
    private String orderState(String googleOrderId) {
        return BillingCommands.of(server.state).orders.values().stream().filter(o -> o.googleOrderId.equals(googleOrderId))
                .map(o -> o.state).findFirst().orElse("none");
    }

    /**
     * Keeps the last argument of each doGoogleEventPurchaseUpdated event, in order: for
     * "doGoogleEventPurchaseUpdated [x, 2]" the text after the last ", " without the closing
     * bracket is "2".
     */
    private List<String> stages() {
        return events.stream().filter(e -> e.startsWith("doGoogleEventPurchaseUpdated"))
                .map(e -> e.substring(e.lastIndexOf(", ") + 2, e.length() - 1)).collect(Collectors.toList());
    }

    @Test
    public void purchaseIsVerifiedConsumedAndFinishedAndANextOneRuns() throws Exception {
        buy("gem.100", FakePlay.purchase("GPA.1", "gem.100"), "doGoogleEventPurchaseFinished");
        // A skipped, repeated or reordered stage fails this exact list.
        assertEquals(List.of("0", "1", "2", "60"), stages());
        assertTrue(events.contains("doGoogleEventPurchaseFinished [1]"));
        // Tokens are "t-" plus the order id, as FakePlay.purchase builds them.
        assertEquals(List.of("t-GPA.1"), play.consumed);
        assertEquals("consumed", orderState("GPA.1"));

        // A second purchase shows the first left nothing pending that would block the next one.
        events.clear();
        buy("gem.500", FakePlay.purchase("GPA.2", "gem.500"), "doGoogleEventPurchaseFinished");
        assertEquals("consumed", orderState("GPA.2"));
    }

    @Test
    public void cancelledPurchaseIsReportedAndNotPaid() throws Exception {
        buy("gem.100", null, "doGoogleEventPurchaseCanceled");
        // The cancel must be the last event, so nothing is reported after it.
        assertEquals("doGoogleEventPurchaseCanceled [1]", events.get(events.size() - 1));
        assertTrue(play.consumed.isEmpty());
    }

    @Test
    public void afterACancelThePaidOrderIsTheOneTheGameWasGiven() throws Exception {
        buy("gem.100", null, "doGoogleEventPurchaseCanceled");
        // Read before the events are cleared, since the clear would drop the stage-0 update.
        String cancelled = givenOrder();
        events.clear();
        buy("gem.100", FakePlay.purchase("GPA.6", "gem.100"), "doGoogleEventPurchaseFinished");
        Map<String, BillingCommands.Order> orders = BillingCommands.of(server.state).orders;
        assertEquals("GPA.6", orders.get(givenOrder()).googleOrderId);
        // The cancelled order stays "created" and is not bound to GPA.6; the payment lands on the
        // new order the game was given.
        assertEquals("created", orders.get(cancelled).state);
    }

    /** The order id of the purchase in progress, as OnCreateOrder gave it to the game (stage 0). */
    private String givenOrder() throws Exception {
        // Takes the first stage-0 update; the JSON between its first '{' and last '}' carries
        // orderID, and with no such event get() fails the test.
        String event = events.stream().filter(e -> e.startsWith("doGoogleEventPurchaseUpdated") && e.endsWith(", 0]")).findFirst().get();
        return new JSONObject(event.substring(event.indexOf('{'), event.lastIndexOf('}') + 1)).getString("orderID");
    }

    /**
     * Sets a private field of the singleton by name; a renamed field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private void restart(String field, Object value) throws Exception {
        Field f = GoogleBillingManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(gbm, value);
    }

    @Test
    public void unfinishedConsumeIsReplayedAfterRestart() throws Exception {
        play.dropConsume = true; // the app is killed while Play consumes
        // Waits only for a purchase update, since with consume answers dropped the purchase never
        // finishes.
        buy("gem.100", FakePlay.purchase("GPA.3", "gem.100"), "doGoogleEventPurchaseUpdated");
        StandIn.await(() -> play.consumed.contains("t-GPA.3"));
        // Play took the token but no consume answer reached the manager, so the server still holds
        // the order as verified.
        assertEquals("verified", orderState("GPA.3"));

        // a new process: the manager's state comes back from storage only
        OrderStore restored = new OrderStore();
        // restoreBackup reads from LocalStorage, which outlives the fields reset below, so this is
        // what a restarted app would find.
        restored.restoreBackup();
        assertEquals("-1", restored.getConsumeResult("GPA.3"));
        restart("orderStore", restored);
        restart("purchaseQueue", new PurchaseQueue());
        restart("pendingPurchase", null);
        restart("purchaseCallback", null);
        // Consume answers flow again so the replay can complete.
        play.dropConsume = false;

        // Play no longer owns GPA.3, so a repeated consume there answers ITEM_NOT_OWNED (8); the
        // wait still requires the server order to reach consumed and nothing to be pending.
        gbm.queryPurchases();
        StandIn.await(() -> orderState("GPA.3").equals("consumed") && !gbm.hasPendingPurchase());
        // The "?" default would show up only if the key were missing; an empty string means the
        // backup was written back empty.
        assertEquals("", LocalStorage.getInstance().getString("Billing_Consume_Backup", "?"));
    }

    @Test
    public void productsAskedForWhilePlayReconnectsLoadOnceItIsBack() throws Exception {
        play.endConnection(); // Play dropped the connection
        gbm.queryPurchases(); // reconnects
        gbm.queryInventory(); // asked while Play is still connecting
        StandIn.await(() -> StandIn.received(events, "doGoogleEventQueryInventory"));
        // The event list is the failure message; code 0 shows that products loaded after the
        // reconnect instead of failing with -1.
        assertTrue(events.toString(), StandIn.received(events, "doGoogleEventQueryInventory [0, "));
    }

    @Test
    public void playPointsRewardIsClaimedBeforeItIsConsumed() throws Exception {
        // Already owned when queried, so queryPurchases finds it without any billing flow.
        play.owned.add(FakePlay.purchase("GPA.4", "gem.100.rew"));
        gbm.queryPurchases();
        StandIn.await(() -> StandIn.received(events, "doGoogleEventGppOrderInfo"));
        assertEquals("doGoogleEventGppOrderInfo [{\"GPA.4\":{\"productID\":\"gem.100.rew\",\"designID\":\"GEM_100\"}}]", events.get(0));
        // The reward is reported to the game but not consumed until consumeAll runs.
        assertTrue(play.consumed.isEmpty());

        ConsumeManager.getInstance().consumeAll();
        StandIn.await(() -> play.consumed.contains("t-GPA.4"));
        // By the time Play consumed it, the server had recorded the reward as claimed.
        assertTrue(BillingCommands.of(server.state).claimedGpp.contains("GPA.4"));
    }

    /**
     * Parses the first number in brackets: "doUJEventUJOrderListCount [3, x]" gives "3, x]", which
     * splits on ',' or ']' to "3".
     */
    private static int count(String event) {
        return Integer.parseInt(event.substring(event.indexOf('[') + 1).split("[,\\]]")[0]);
    }

    @Test
    public void orderListCountsPaidOrdersForPribevanAndBilling() throws Exception {
        List<String> uj = new CopyOnWriteArrayList<>();
        PribevanPlatform.Callback = StandIn.record(PribevanPlatform.MessageProcess.class, uj);
        // Baseline count taken before buying, so orders left in the server state do not break the
        // +1 check.
        assertEquals(0, PribevanPlatform.RequestUJOrderList("", "", ""));
        StandIn.await(() -> StandIn.received(uj, "doUJEventUJOrderListCount"));
        int before = count(uj.get(0));

        buy("gem.100", FakePlay.purchase("GPA.5", "gem.100"), "doGoogleEventPurchaseFinished");
        uj.clear();
        assertTrue(gbm.requestOrderList() >= 0);
        StandIn.await(() -> StandIn.received(uj, "doUJEventUJOrderListCount"));
        assertEquals(before + 1, count(uj.get(0)));
        // The count event is followed by doUJEventRequestGold; only its name is checked.
        assertEquals("doUJEventRequestGold", uj.get(1).split(" ")[0]);
    }
}

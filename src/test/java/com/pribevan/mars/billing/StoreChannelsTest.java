/*
 * Exercises store channels other than Google Play against the StandIn server's BillingCommands:
 * UJOneStoreInterface orders, EcoinPurchaseManager balance orders and PribevanPlatform web billing
 * requests. Each test logs in, installs a recorder into the channel's static Callback, makes calls
 * and reads the answers in arrival order through next. Payment and balances are set straight on
 * the server's BillingCommands rather than through any client flow.
 */
package com.pribevan.mars.billing;

import static org.junit.Assert.assertEquals;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.cast.EcoinPurchaseManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;
import com.pribevan.mars.stub.BillingCommands;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoreChannelsTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private BillingCommands orders;

    @Before
    public void setUp() throws Exception {
        // Server billing state for this login; tests change it to stand for the player paying or
        // holding a balance.
        orders = BillingCommands.of(BillingHost.login().state);
    }

    /**
     * Waits until at least count events exist and returns the count-th (1-based), so each call's
     * answer is checked in the order it arrived.
     */
    private String next(int count) throws Exception {
        StandIn.await(() -> events.size() >= count);
        return events.get(count - 1);
    }

    @Test
    public void oneStoreOrderIsRefusedUntilPaidThenVerifiedOnceAndListed() throws Exception {
        UJOneStoreInterface.Callback = StandIn.record(UJOneStoreInterface.MessageProcess.class, events);
        UJOneStoreInterface store = UJOneStoreInterface.Instance();
        store.RequestAllProductID();
        assertEquals("doOneStoreEventRequestAllProductIDSucceeded [gem.100, gem.500, gem.100.rew]", next(1));
        store.RequestCreateOrder("GEM_100", "gem.100", "20240101", "s", "ps");
        String created = next(2);
        // Takes the server's order id from the first argument, between '[' and the first ','.
        String order = created.substring(created.indexOf('[') + 1, created.indexOf(','));
        assertEquals("doOneStoreEventCreateOrderSucceeded [" + order + ", gem.100]", created);

        store.RequestVerifyOrder(order, "gem.100");
        // Before payment, verify is refused with 67045 and the order list below counts 0.
        assertEquals("doOneStoreEventVerifyOrderFailed [67045]", next(3));
        store.RequestUJOrderList("GEM_100", "s", "ps");
        assertEquals("doOneStoreEventRequestUJOrderListSucceeded [0]", next(4));

        orders.paidOneStore.add(order); // the player pays in OneStore
        store.RequestVerifyOrder(order, "gem.100");
        assertEquals("doOneStoreEventVerifyOrderSucceeded [" + order + ", gem.100]", next(5));
        store.RequestVerifyOrder(order, "gem.100");
        // A second verify of the same order is refused with 67018, so one payment is granted once.
        assertEquals("doOneStoreEventVerifyOrderFailed [67018]", next(6));
        store.RequestUJOrderList("GEM_100", "s", "ps");
        // The count rises to 1 only after the successful verify.
        assertEquals("doOneStoreEventRequestUJOrderListSucceeded [1]", next(7));
        store.RequestCreateOrder("GEM_X", "gem.x", "20240101", "s", "ps");
        // An unknown product fails with 67003, and the event names the design id that was asked
        // for.
        assertEquals("doOneStoreEventCreateOrderFailed [67003, GEM_X]", next(8));
    }

    @Test
    public void ecoinPurchasesArePaidFromTheBalanceOnly() throws Exception {
        ErolabsPlatform.Callback = StandIn.record(ErolabsPlatform.MessageProcess.class, events);
        // Balance of 150 for the logged-in player, which each 100 order draws on.
        orders.ecoin.put(LoginMgr.Instance().GetPlayerID(), 150);
        EcoinPurchaseManager ecoin = EcoinPurchaseManager.getInstance();
        ecoin.requestEcoinCheck("E1", "tf", "ord", "memo", "100", "TWD");
        assertEquals("doErolabsEventCheckEcoinEnough [150, E1, 100]", next(1));
        ecoin.requestOrder("memo", "E1", "100", "{}");
        // 150 minus 100 leaves 50, which the order event reports.
        assertEquals("doErolabsEventGetOrderList [50]", next(2));
        ecoin.requestOrder("memo", "E1", "100", "{}");
        // The same order request again fails with 67018.
        assertEquals("doErolabsEventPurchaseFailed [67018]", next(3));
        ecoin.requestEcoinCheck("E2", "tf", "ord", "memo", "100", "TWD");
        // With 50 left, the same 100 check now reports not enough.
        assertEquals("doErolabsEventCheckEcoinNotEnough [50, E2, 100]", next(4));
        ecoin.requestUpdateAndPurchase("gem.100", "a", "b");
        // Fails with 0_1001; the update below still shows 50, so nothing was taken from the
        // balance.
        assertEquals("doErolabsEventPurchaseFailed [0_1001]", next(5));
        ecoin.requestUpdate("gem.100");
        assertEquals("doErolabsEventUpdateEcoinSucceeded [50]", next(6));
        ecoin.queryEcoin("1", "10", "");
        // Reports 1 after the single successful order above.
        assertEquals("doErolabsEventGetOrderList [1]", next(7));
    }

    @Test
    public void webBillingSendsEachCallersLayoutByNameAndOpensThePage() throws Exception {
        PribevanPlatform.DoPurchase("uj1", "o1", "300", "pt", "srv");
        PribevanPlatform.DoPurchaseWithCountryCode("uj1", "o2", "300", "pt", "srv", "TW");
        PribevanPlatform.StartUJWeb("vip", "pt", "srv", "uj1");
        PribevanPlatform.StartUJWebExtend("vip", "pt", "srv", "", "3", "uj1", 12, "TW");
        PribevanPlatform.StartUJWebWithCountryCode("vip", "pt", "srv", "", "3", "uj1", "TW");
        PribevanPlatform.StartWebBilling("uj1", "srv", "300", "pt");
        // Installed after the six calls, so events holds only the order-list answer.
        PribevanPlatform.Callback = StandIn.record(PribevanPlatform.MessageProcess.class, events);
        PribevanPlatform.RequestUJOrderList("", "", ""); // answered after the six before it
        // Waiting for that one answer is what ensures webRequests is complete before the loop
        // reads it.
        next(1);
        // The web calls leave the view manager on frame type 120.
        assertEquals(120, ViewManager.getInstance().GetCurrentFrameType());
        // One row per call in call order: request type, a field name and that field's expected
        // value.
        String[][] expected = {{"purchase", "order_id", "o1"}, {"purchase", "country_code", "TW"}, {"web", "purpose", "vip"},
                {"web", "game_version", "12"}, {"web", "country_code", "TW"}, {"billing", "add_money", "300"}};
        for (int i = 0; i < expected.length; i++) {
            JSONObject request = orders.webRequests.get(i);
            assertEquals(expected[i][0], request.getString("type"));
            assertEquals(expected[i][2], request.getString(expected[i][1]));
            // The sixth request, from StartWebBilling, carries server_id "srv"; the first five
            // carry partner_id "pt".
            assertEquals(i == 5 ? "srv" : "pt", request.getString(i == 5 ? "server_id" : "partner_id"));
        }
    }
}

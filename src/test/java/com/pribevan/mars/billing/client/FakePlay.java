/*
 * Replaces the Play Billing client inside GoogleBillingManager with a scripted BillingClient whose
 * listener callbacks are posted to the main looper rather than called inline. start makes sure the
 * manager is initialised and connected, swaps this client in and, on first use, drives
 * queryInventory until the manager is fully ready. Tests script purchases through next for one
 * billing flow and owned for queryPurchasesAsync, and read consumed for the tokens taken;
 * dropConsume keeps consume answers from reaching the manager. ready and connecting back the
 * connection state the manager sees.
 */
package com.pribevan.mars.billing.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.pribevan.mars.billing.GoogleBillingManager;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.stub.BillingCommands;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Play Store for flow tests, set into the manager's BillingClientWrapper: connects, knows the
 * stand-in's products and owns nothing. A purchase exists only when a test scripts one (next, or
 * owned); a flow with nothing scripted is cancelled by the user.
 */
public class FakePlay extends BillingClient {
    /**
     * Purchases Play holds: consumeAsync removes them by token, and queryPurchasesAsync answers
     * with a snapshot.
     */
    public final List<Purchase> owned = new ArrayList<>();
    /**
     * Taken by the next launchBillingFlow; null there means the user cancelled.
     */
    public Purchase next;
    /**
     * dropConsume still records the token as consumed but never posts the consume answer.
     */
    public boolean ready, dropConsume;
    /**
     * True between startConnection and its posted setup callback, so getConnectionState can report
     * CONNECTING.
     */
    private boolean connecting;
    public final List<String> consumed = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Inits billing once (product ids from the stand-in), then sets a new FakePlay in, connected and loaded. */
    public static FakePlay start() throws Exception {
        GoogleBillingManager gbm = GoogleBillingManager.getInstance();
        // Init runs only when the manager is not yet connected, so a later start in the same
        // process reuses the earlier init.
        if (!gbm.isConnected()) {
            gbm.init("key", "p1", "s1", "nick", 0);
            StandIn.await(gbm::isConnected);
        }
        FakePlay play = new FakePlay();
        // Swapped in after init, so every later Play call the manager makes reaches this object.
        gbm.getBillingClient().billingClient = play;
        if (gbm.isFullyReady()) {
            play.ready = true; // connected in an earlier test
        } else {
            gbm.queryInventory(); // connects, loads the products, then queries owned purchases
            StandIn.await(gbm::isFullyReady);
            // Runs the callbacks still queued on the main looper before tests begin.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return play;
    }

    /**
     * Builds a purchase with purchaseState 0, which the library reads as purchased; the token is
     * "t-" plus gid and the signature "sig-" plus gid, so tests can match tokens in consumed.
     */
    public static Purchase purchase(String gid, String sku) throws Exception {
        return new Purchase("{\"orderId\":\"" + gid + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + gid + "\"}", "sig-" + gid);
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override public void startConnection(BillingClientStateListener l) {
        connecting = true;
        // Setup finishes on the main looper, so isReady stays false until that post runs and the
        // manager must wait for the callback.
        main.post(() -> { connecting = false; ready = true; l.onBillingSetupFinished(result(0)); });
    }
    @Override public boolean isReady() { return ready; }
    @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : connecting ? ConnectionState.CONNECTING : ConnectionState.DISCONNECTED; }
    /**
     * Drops readiness without any callback; a later startConnection restores it.
     */
    @Override public void endConnection() { ready = false; }

    @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        try {
            // ProductDetails has no public constructor, so its JSON constructor is opened by
            // reflection; every catalog product gets the same price.
            Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            for (String sku : BillingCommands.CATALOG.keySet())
                list.add(c.newInstance("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"" + sku + "\",\"name\":\"" + sku
                        + "\",\"description\":\"\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.99\"}}"));
        } catch (Exception e) {
            // A reflection failure fails the test instead of answering with an empty list.
            throw new AssertionError(e);
        }
        boolean up = ready; // as Play's client, one not connected answers SERVICE_DISCONNECTED (-1)
        // Readiness is sampled when the query is made, not when the post runs, so a query made
        // while connecting answers -1 even if setup completes first.
        main.post(() -> l.onProductDetailsResponse(result(up ? 0 : -1), up ? list : List.of()));
    }

    @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
        // next is used once, so a second flow without a new script counts as a cancel.
        Purchase bought = next;
        next = null;
        // A bought item joins owned so consumeAsync can later find it by token.
        if (bought != null)
            owned.add(bought);
        // The result goes to the manager singleton: code 1 (USER_CANCELED) with no list for a
        // cancel, otherwise 0 with the purchase.
        main.post(() -> GoogleBillingManager.getInstance().onPurchasesUpdated(result(bought == null ? 1 : 0),
                bought == null ? null : List.of(bought)));
        // Launch itself always reports OK; the outcome arrives only through the posted update.
        return result(0);
    }

    @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {
        // Copied now, so purchases added or consumed before the post runs do not change this
        // answer.
        List<Purchase> list = new ArrayList<>(owned);
        main.post(() -> l.onQueryPurchasesResponse(result(0), list));
    }

    @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
        // Only a token still owned counts as consumed; repeating a consume answers 8
        // (ITEM_NOT_OWNED).
        boolean had = owned.removeIf(x -> x.getPurchaseToken().equals(p.getPurchaseToken()));
        if (had)
            consumed.add(p.getPurchaseToken());
        if (!dropConsume)
            main.post(() -> l.onConsumeResponse(result(had ? 0 : 8), p.getPurchaseToken()));
    }

    /**
     * Acknowledge always answers 8 (ITEM_NOT_OWNED).
     */
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { main.post(() -> l.onAcknowledgePurchaseResponse(result(8))); }
    @Override public BillingResult isFeatureSupported(String f) { return result(0); }
    /**
     * The remaining members answer -2 (FEATURE_NOT_SUPPORTED) or never call their listener.
     */
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return result(-2); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return result(-2); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return result(-2); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
    @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
    /**
     * The string overload delegates to the params one, so it also answers with owned.
     */
    @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { queryPurchasesAsync((QueryPurchasesParams) null, l); }
    @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
}

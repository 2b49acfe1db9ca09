/*
 * Runs Google Play in-app purchases in four stages. A server request fetches the product ids, and
 * Play Billing then loads their product details and the purchases the user owns. Each purchase is
 * verified with the server, consumed or acknowledged on Play, and the consume is reported back to
 * the server. Setup progress is kept as bit flags in billingState, and purchase() refuses or
 * defers a purchase until the flags show product ids (4), a Play connection (8) and product
 * details (16). Purchases wait in purchaseQueue, each tagged with a phase number, and only one at
 * a time, pendingPurchase, is in flight; every server or Play callback ends in handleVerifyResult,
 * which requeues, drops or stops and then starts the next entry. Orders whose consume is not yet
 * confirmed stay in orderStore, which the constructor restores and dispose saves, so they re-enter
 * the queue on the next purchase query.
 */
package com.pribevan.mars.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.mars.billing.client.BillingCallback;
import com.pribevan.mars.billing.client.BillingManager;
import com.pribevan.mars.billing.client.EventGate;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.googlebilling.data.PurchaseOrder;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton: the constructor is private and getInstance returns the one instance, so the server
 * responses and Play callbacks handled below share one set of fields.
 */
public class GoogleBillingManager extends BillingManager implements BillingCallback, PurchasesUpdatedListener {
    /**
     * Built with the class, so the constructor's restoreBackup runs when the class is first used.
     */
    private static final GoogleBillingManager instance = new GoogleBillingManager();

    /**
     * Set true on a successful setup and false on disconnect, alongside flag 8 in billingState.
     */
    private boolean serviceConnected = false;

    // Bit flags describing how far the billing setup has progressed.
    private final BillingState billingState = new BillingState();

    /**
     * Starts at -1, so a first init call with any other filter counts as a change; for example
     * init(..., 0) compares -1 with 0 and resets the user data and flags.
     */
    int countryFilter = -1;

    /**
     * Subscription product ids from the last successful product id response; queryInventory passes
     * only skuIds to queryProducts.
     */
    private final List<String> subSkuIds = new ArrayList<>();

    /**
     * Product details keyed by product id, replaced as a whole by each successful details response
     * and emptied by dispose; launchBillingFlow and consumeOrAcknowledge fail for a sku missing
     * here.
     */
    private final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();

    /**
     * Product ids from the server, the exact list queryInventory asks Play about.
     */
    private final List<String> skuIds = new ArrayList<>();

    /**
     * Purchase whose verify, consume or consume report awaits a callback; non-null means the queue
     * loop is busy, and the callbacks act on this purchase rather than matching it to their
     * arguments.
     */
    private Purchase pendingPurchase;

    /**
     * Purchases waiting their turn, each tagged with the phase that processPurchase reads back
     * through getTokenState.
     */
    private final PurchaseQueue purchaseQueue = new PurchaseQueue();
    /**
     * Orders with their saved consume result codes, so an interrupted consume or consume report
     * can be resumed.
     */
    private final OrderStore orderStore = new OrderStore();

    /**
     * Failures since the last successful verify; handleVerifyResult stops the loop on the second
     * one.
     */
    private int failedVerifyCount;
    /**
     * Units summed from onConsumeOrder, sent in one message by reportConsumedCount and then
     * zeroed.
     */
    private int consumedCount;

    /**
     * Set true only when launching the flow returned OK; cleared by failure, cancel or the next
     * purchase's order request (PurchaseFlowTask).
     */
    boolean flowBusy;

    /**
     * Wall-clock milliseconds of the last purchase call that passed the one-second throttle.
     */
    private double lastPurchaseTime;
    /**
     * Order of the flow in progress, created by OnCreateOrder; its JSON goes with every update
     * message, and failure or cancel drops it.
     */
    private PurchaseOrder purchaseCallback;

    /**
     * Whether onConsumeOrder shows the short wait indicator; each purchase call sets it.
     */
    private boolean showProgress;

    /**
     * Only one deferred action is held, so a second runWhenReady before readiness replaces the
     * first; it runs once product details load.
     */
    private Runnable pendingAction;

    /**
     * Replaced, not merged, on each successful product id response.
     */
    private final HashMap<String, String> recheckList = new HashMap<>();

    /**
     * onPurchasesUpdated publishes the purchases from a successful flow here.
     */
    final EventGate<List<Purchase>> purchaseLiveData = new EventGate<>();

    /**
     * showProgress starts true here; restoreBackup reloads orders saved by an earlier dispose, so
     * the next onPurchaseQueue finds unfinished consumes.
     */
    private GoogleBillingManager() {
        this.pendingPurchase = null;
        this.failedVerifyCount = 0;
        this.consumedCount = 0;
        this.flowBusy = false;
        this.lastPurchaseTime = 0;
        this.purchaseCallback = null;
        this.showProgress = true;
        this.pendingAction = null;
        orderStore.restoreBackup();
    }

    /**
     * Sends only a positive count but always zeroes it, so each consumed unit is reported at most
     * once.
     */
    private void reportConsumedCount() {
        if (this.consumedCount > 0) {
            sendMessage(GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{String.valueOf(this.consumedCount)});
        }

        this.consumedCount = 0;
    }

    /**
     * Asks the server for the product ids that OnAllProductIDResponse receives; init treats a -1
     * send result as not sent.
     */
    private int sendProductIdRequest(String publicKey, String countryFilter, String playerId, String productAid, String userNickname) {
        return AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_GET_GOODS_LIST, new String[]{publicKey, countryFilter, playerId, productAid, userNickname});
    }

    /**
     * Protocol 50 sends the purchase signature and original JSON with the user data;
     * OnVerifyUJOrder receives the answer.
     */
    private int sendVerifyRequest(String orderID, Purchase purchase) {
        return AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 50, new String[]{purchase.getSignature(), purchase.getOriginalJson(), orderID, this.userId, this.productId});
    }

    /**
     * Protocol 51 reports a consume, with errorCode carrying the Play result; onConsumeOrder
     * receives the answer. A null purchase yields -1, which callers treat as a send failure.
     */
    private int sendConsumeRequest(String orderId, Purchase purchase, int errorCode) {
        return purchase == null ? -1 : AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 51, new String[]{purchase.getOriginalJson(), orderId, String.valueOf(errorCode), this.userId, this.productId, purchase.getSignature()});
    }

    /**
     * Sends only the create-order request; OnCreateOrder starts the Play flow through
     * launchBillingFlow once the server answers.
     */
    int launchPurchase(String skuId, String userId, String productId, String userNickname, String developerPayload, int countryFilter) {
        return AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_BILLING_CLIENT_CREATE, new String[]{skuId, userId, productId, userNickname, developerPayload, String.valueOf(countryFilter)});
    }

    /**
     * Ends the current flow: frees flowBusy, tells the app side the code, and drops the order so
     * no later update messages carry it.
     */
    private void notifyPurchaseFailed(int resultCode) {
        this.flowBusy = false;
        this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(resultCode)});
        this.purchaseCallback = null;
    }

    /**
     * Step after every verify, consume or report result. A nonzero code with a purchase is a
     * failure: 41005 to 41008 force a stop, 67012 drops the purchase, 67018, 67036 and 67038 drop
     * it only in phase 4, and any other code requeues it in the same phase. Example:
     * OnVerifyUJOrder passes 67018 with phase 5, so it is requeued for consuming, while
     * onConsumeOrder passes it with phase 4 and it is dropped.
     */
    private void handleVerifyResult(int resultCode, String orderID, Purchase purchase, int phase) {
        boolean reconnect = false;
        boolean done = false;
        // Code 0 or a null purchase goes straight to the next queued entry; callers start the loop
        // with (0, "", null, 2).
        if (resultCode != 0 && purchase != null) {
            if (resultCode != 41005 && resultCode != 41006 && resultCode != 41007 && resultCode != 41008) {
                switch(resultCode) {
                    case 67012:
                        UjLog.LogWarn("playerId not match, passing : " + orderID);
                        done = true;
                        break;
                    default:
                        switch(resultCode) {
                            case 67018:
                            case 67036:
                            case 67038:
                                done = phase == 4;
                        }
                }
            } else {
                reconnect = true;
            }

            if (!done) {
                this.purchaseQueue.enqueue(purchase, phase);
            }

            // Counted whether the purchase was requeued or dropped; the second failure since the
            // last successful verify, or any forced stop, ends the loop and leaves a requeued
            // purchase waiting.
            ++this.failedVerifyCount;
            if (this.failedVerifyCount >= 2 || reconnect) {
                UjLog.LogWarn("Too many failed verifications,  stopping verify phase...");
                this.failedVerifyCount = 0;
                // Clearing pendingPurchase lets onPurchaseQueue or processPendingPurchases start
                // the loop again later.
                this.pendingPurchase = null;
                this.logPurchaseError(orderID, purchase.getOrderId(), (String)purchase.getSkus().get(0), String.format("phase = %s, forceQuit = %s", phase, reconnect));
                this.reportConsumedCount();
                return;
            }
        }

        // An empty queue ends the loop: the count is reported and ConsumeManager sends the
        // purchases it collected from onPurchaseQueue.
        Purchase nextEntry = this.purchaseQueue.poll();
        if (nextEntry == null) {
            UjLog.LogDebug("purchase process finished..");
            this.reportConsumedCount();
            this.pendingPurchase = null;
            ConsumeManager.getInstance().sendNewPurchases();
        } else {
            // When canProceed is false the running consumed count is flushed first; processing
            // continues either way.
            if (!this.purchaseQueue.canProceed()) {
                this.reportConsumedCount();
            }

            UjLog.LogDebug("process next purchase..");
            this.processPurchase(nextEntry);
        }
    }

    /**
     * A request that starts returns and waits for its callback. Anything yielding -1, including an
     * unknown phase, falls to the 41005 report at the end, which handleVerifyResult treats as a
     * forced stop.
     */
    private void processPurchase(Purchase purchase) {
        // Stays empty unless the purchase carries a developer payload, which then serves as the
        // order id sent with the request.
        String orderID = "";
        int verifyResult = 0;
        int tokenState = 0;

        try {
            UjLog.LogDebug("Got a verified purchase: " + purchase.getOrderId());
            // Only state 1 (purchased) is handled; any other state skips the request and reaches
            // the 41005 report below.
            if (purchase.getPurchaseState() != 1) {
                UjLog.LogWarn("this purchase state!= 0, pass..");
            } else {
                // Set before any request so the callbacks can find this purchase.
                this.pendingPurchase = purchase;
                tokenState = this.purchaseQueue.getTokenState(purchase.getPurchaseToken());
                UjLog.LogDebug("handlePurchase: " + tokenState);
                if (!purchase.getDeveloperPayload().equals("")) {
                    UjLog.LogDebug("Got old_ver purchase: " + purchase.getDeveloperPayload());
                    orderID = purchase.getDeveloperPayload();
                }

                // The queued phase decides whether to verify, consume/acknowledge or report the consume.
                if (tokenState != 2 && tokenState != 0) {
                    if (tokenState != 3 && tokenState != 5) {
                        if (tokenState == 4) {
                            // A record removed after 67014 no longer holds the Play code; the
                            // consume already reached Play, so it is reported as 0.
                            String stored = orderStore.getConsumeResult(purchase.getOrderId());
                            // Integer.parseInt throws for a non-numeric stored code, which the
                            // RuntimeException catch turns into the 41005 report.
                            verifyResult = this.sendConsumeRequest(orderID, purchase, stored.isEmpty() ? 0 : Integer.parseInt(stored));
                        } else {
                            // An unknown phase starts no request; -1 routes it to the 41005
                            // report.
                            verifyResult = -1;
                        }
                    } else if (!this.consumeOrAcknowledge(purchase, orderID)) {
                        // A missing product or an already acknowledged subscription returns false
                        // and is reported as 41005.
                        verifyResult = -1;
                    }
                } else {
                    verifyResult = this.sendVerifyRequest(orderID, purchase);
                }

                // The purchase stays pending until the request's callback calls
                // handleVerifyResult.
                if (verifyResult != -1) {
                    return;
                }
            }
        } catch (RuntimeException e) {
            // A runtime error is only printed and then reported as 41005 below, like a failed
            // send.
            e.printStackTrace();
        } catch (Throwable t) {
            // Other throwables update the loop through the 41005 report first and are then
            // rethrown.
            UjLog.LogWarn("http request failed, processNextPurchase...");
            this.handleVerifyResult(41005, orderID, purchase, tokenState);
            throw t;
        }

        UjLog.LogWarn("http request failed, processNextPurchase...");
        this.handleVerifyResult(41005, orderID, purchase, tokenState);
    }

    /**
     * extraParam marks the step: this class passes 0 after order creation, 1 when Play returns
     * purchases, 2 after server verification and 60 after the consume report.
     */
    private void notifyPurchaseUpdated(PurchaseOrder item, int extraParam) {
        this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG, new String[]{item.toJsonString(), String.valueOf(extraParam)});
    }

    /**
     * Runs at once when flags 4, 8 and 16 are set; otherwise parks the action and pushes the
     * missing step, reconnecting if flag 8 is absent, else loading details if flag 16 is absent.
     * Without flag 4 nothing starts, and the action waits for a details load that follows the
     * product id response.
     */
    private void runWhenReady(Runnable runnable) {
        if (this.isFullyReady()) {
            runnable.run();
        } else {
            UjLog.LogWarn("Billing is not ready, status:" + this.billingState.getStatus());
            this.pendingAction = runnable;
            if (this.billingState.hasFlag(4)) {
                if (!this.billingState.hasFlag(8)) {
                    UjLog.LogWarn("reconnect billing service");
                    this.getBillingClient().startConnection();
                } else if (!this.billingState.hasFlag(16)) {
                    UjLog.LogWarn("query inventory");
                    this.queryInventory();
                }
            }

        }
    }

    /**
     * Joins the player id from LoginMgr, both order ids, the sku and the phase text into one error
     * line.
     */
    private void logPurchaseError(String ujOrderId, String gpOrderId, String skuId, String phase) {
        UjLog.LogErr("[GoogleIAB]playerID=" + LoginMgr.Instance().GetPlayerID() + " uj_orderID=" + ujOrderId + ", google orderID=" + gpOrderId + ", sku=" + skuId + ", on phase=" + phase, true);
    }

    /**
     * A missing product fails with 67003; a busy flow is only logged, so no fail message is sent
     * and purchaseCallback stays set.
     */
    private void launchBillingFlow(String skuId, String ujOrderId, String userId, String userNickname, String developerPayload) {
        ProductDetails item = this.getProductDetails(skuId);
        if (item == null) {
            UjTools.SafeToast(UjTools.GetStringResource("MissIAPProductInfo"));
            this.notifyPurchaseFailed(67003);
        } else {
            if (!this.flowBusy) {
                UjLog.LogDebug(String.format("launchBillingFlow : sku:%s, orderId: %s, ProfileId:%s, AccountId:%s", skuId, ujOrderId, userId, userNickname));
                WaitProgressManager.Instance().ShowMessage(UjTools.GetStringResource("Waiting"));
                // onLaunchResult receives the outcome and sets flowBusy from it.
                this.getBillingClient().launchPurchase(item, ujOrderId, userId, userNickname, developerPayload);
            } else {
                UjLog.LogWarn("Billing flow is busy.");
            }

        }
    }

    /**
     * Every app-side message here goes through MarsMain with first argument "2", the same one
     * purchase() uses directly for 41010.
     */
    private void sendMessage(String msg, String[] param) {
        MarsMain.Instance().SendMessage("2", msg, param);
    }

    /**
     * Subscriptions ("subs") are acknowledged and all other types consumed; both answers reach
     * onConsumed. Returns false with no request when details are missing or the subscription is
     * already acknowledged, and true once a request is issued.
     */
    private boolean consumeOrAcknowledge(Purchase purchase, String orderId) {
        ProductDetails item = this.getProductDetails((String)purchase.getSkus().get(0));
        if (item == null) {
            UjLog.LogWarn("item not found: " + (String)purchase.getSkus().get(0));
            return false;
        } else {
            // onConsumed dismisses this indicator.
            WaitProgressManager.Instance().ShowMessage(UjTools.GetStringResource("Waiting"));
            if (item.getProductType().equals("subs")) {
                if (purchase.isAcknowledged()) {
                    return false;
                } else {
                    this.getBillingClient().acknowledgePurchase(purchase.getPurchaseToken(), orderId);
                    return true;
                }
            } else {
                this.getBillingClient().consumePurchase(purchase.getPurchaseToken());
                return true;
            }
        }
    }

    /**
     * Sorts Play's owned purchases into the queue, adds stored unfinished consumes, then starts
     * the loop if idle. Only state 1 entries are queued, in phase 2; entries without an order id
     * or signature are skipped, and skus ending in .rew go to ConsumeManager instead.
     */
    final void onPurchaseQueue(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }

        for (Purchase entry : purchases) {
            if (entry.getPurchaseState() == 1) {
                if (TextUtils.isEmpty(entry.getOrderId())) {
                    UjLog.LogWarn("Get promotion purchase,: " + entry.getOrderId());
                } else if (((String)entry.getSkus().get(0)).endsWith(".rew")) {
                    ConsumeManager.getInstance().addNewPurchase(entry);
                } else if (entry.getSignature().equals("")) {
                    UjLog.LogWarn("Get outside purchase,: " + entry.getOrderId());
                } else {
                    this.purchaseQueue.enqueue(entry, 2);
                }
            } else if (entry.getPurchaseState() == 2) {
                // A pending payment is announced but not queued, so it returns on a later query.
                UjLog.LogDebug("Got a pending purchase, pass it: " + entry.getOrderId());
                UjTools.SafeToast(UjTools.GetStringResource("GotPendingPurchase"));
            }
        }

        try {
            // Each stored record supplies OriginalJson, Signature and consumeResultCode.
            Map<String, Map<String, String>> unfinished = this.orderStore.getUnfinishedConsumes();

            for (String key : unfinished.keySet()) {
                Map<String, String> record = unfinished.get(key);
                // Rebuilding a Purchase parses the stored JSON; a JSONException skips all
                // remaining records, since the catch is outside the loop.
                Purchase purchase = new Purchase(record.get("OriginalJson"), record.get("Signature"));
                UjLog.LogDebug("add unfinished consume data: " + purchase.toString());
                // Play codes 0 (OK) and 8 (item not owned) leave nothing to consume, so only the
                // server report remains (phase 4); any other code, such as the "-1" saved before
                // consuming, means consume again (phase 3).
                if (record.get("consumeResultCode").equals(String.valueOf(0)) || record.get("consumeResultCode").equals(String.valueOf(8))) {
                    this.purchaseQueue.enqueue(purchase, 4);
                } else {
                    this.purchaseQueue.enqueue(purchase, 3);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UjLog.LogDebug("onPurchaseQueue, wait process count: " + this.purchaseQueue.size());
        // A purchase in flight is not interrupted; the new entries are reached when it finishes.
        if (!this.hasPendingPurchase()) {
            this.handleVerifyResult(0, "", null, 2);
        }
    }

    private void setSubSkuIds(final List<String> list) {
        UjLog.LogDebug("set_subSkuIDList, " + list.size());
        this.subSkuIds.clear();
        this.subSkuIds.addAll(list);
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach queryInventory.
     */
    private void setSkuIds(final List<String> list) {
        UjLog.LogDebug("set_skuIDList, " + list.size());
        this.skuIds.clear();
        this.skuIds.addAll(list);
    }

    public static GoogleBillingManager getInstance() {
        return instance;
    }

    /**
     * Returns 0, or 41009 when the product id request cannot be sent. A changed filter or character
     * data clears flags 4 and 16, so product ids and product details are fetched again. The
     * product id request is sent only while flag 4 is absent.
     */
    public int init(String publicKey, String playerId, String productAid, String userNickname, int countryFilter) {
        // Status 0 means no flag is set yet, so ObserverRegistrar is posted to the UI thread only
        // before setup has begun.
        if (this.getBillingStatus() == 0) {
            UjLog.LogDebug("start init google IAB");
            this.publicKey = publicKey;
            MarsMain.Instance().GetActivity().runOnUiThread(new ObserverRegistrar(this));
        }

        if (this.countryFilter != countryFilter || this.isInfoChanged(playerId, productAid, userNickname)) {
            UjLog.LogDebug("reset character data...");
            this.userId = playerId;
            this.productId = productAid;
            // The nickname is kept in orderId, which validateInfo and requestOrderList use as the
            // third field.
            this.orderId = userNickname;
            UjLog.LogDebug("reset billing country filter: " + countryFilter);
            this.countryFilter = countryFilter;
            this.billingState.removeFlag(4);
            this.billingState.removeFlag(16);
            // Flag 2 records that init has run with this data; requestOrderList requires it.
            this.billingState.addFlag(2);
        }

        if (!this.isConnected() && this.sendProductIdRequest(this.publicKey, String.valueOf(this.countryFilter), playerId, productAid, userNickname) == -1) {
            UjLog.LogWarn("player not login yet..");
            return 41009;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when the flow ran or was deferred, 41010 inside the one-second throttle, 67026
     * when validateInfo rejects the stored user data, 67039 before product ids load, and 67022
     * while flag 1 is absent.
     */
    public int purchase(String skuId, String developerPayload, boolean useWaitProgress) {
        this.showProgress = useWaitProgress;
        double now = (double)System.currentTimeMillis();
        // Calls at 5000 ms and 5600 ms differ by 600, so the second fails with 41010; a call at
        // 6100 passes, because rejected calls do not move lastPurchaseTime.
        if (now - this.lastPurchaseTime < 1000.0D) {
            UjLog.LogWarn("Billing flow is Busy");
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), 41010));
            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(41010)});
            return 41010;
        } else {
            // Stamped before the readiness checks, so a call that then returns 67026, 67039 or
            // 67022 still starts the throttle window.
            this.lastPurchaseTime = now;
            Runnable flow = new PurchaseFlowTask(this, skuId, developerPayload);
            if (this.isFullyReady()) {
                if (this.validateInfo(this.userId, this.productId, this.orderId)) {
                    flow.run();
                } else {
                    return 67026;
                }
            } else {
                if (!this.billingState.hasFlag(4)) {
                    UjLog.LogWarn("Billing nor init yet, status: " + this.billingState.getStatus());
                    return 67039;
                }

                if (!this.billingState.hasFlag(1)) {
                    UjLog.LogWarn("Billing nor init yet, status: " + this.billingState.getStatus());
                    return 67022;
                }

                // Flags 4 and 1 are set here, so runWhenReady reconnects or reloads details and
                // runs the flow later; 0 is returned although the purchase has not started.
                this.runWhenReady(flow);
            }

            return 0;
        }
    }

    /**
     * Null for an unknown sku, before details load, and after dispose empties the map.
     */
    public ProductDetails getProductDetails(String sku) {
        return this.productDetailsMap.containsKey(sku) ? this.productDetailsMap.get(sku) : null;
    }

    /**
     * Server answer to sendVerifyRequest for pendingPurchase. 67018, 67036 and 67038 requeue it in
     * phase 5, so its next turn consumes without a new verify; other failures tell the app and
     * requeue it in phase 2. Success saves the order with "-1" before consuming, so an interrupted
     * consume is retried as phase 3.
     */
    public void OnVerifyUJOrder(int resultCode, String orderID, String purchaseResult, String orderKey, int developerPayload) {
        UjLog.LogDebug("OnVerifyUJOrder : " + resultCode);
        Purchase entry = this.pendingPurchase;
        if (resultCode == 67018 || resultCode == 67036 || resultCode == 67038) {
            this.handleVerifyResult(resultCode, orderID, entry, 5);
        } else if (resultCode != 0) {
            UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail") + resultCode);
            this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{"" + resultCode});
            this.handleVerifyResult(resultCode, orderID, entry, 2);
        } else {
            if (this.purchaseCallback != null) {
                // Step 2: the server accepted the purchase.
                this.notifyPurchaseUpdated(this.purchaseCallback, 2);
            }

            this.failedVerifyCount = 0;
            UjLog.LogDebug("Consume: " + entry.getPurchaseToken());
            this.orderStore.saveConsumeResult(orderID, entry, "-1");
            this.consumeOrAcknowledge(entry, orderID);
        }

    }

    /**
     * The count is added to consumedCount. The stored order is removed only for 0, 67014,
     * 67018 and 67036; otherwise it stays and returns as unfinished.
     */
    public void onConsumeOrder(int responseCode, String orderId, String purchaseToken, String signature, String googleOrderId, int count) {
        UjLog.LogInfo("OnConsumeOrder : " + responseCode + ", count: " + count);
        Purchase entry = this.pendingPurchase;
        if (responseCode == 0) {
            UjLog.LogDebug("remove finished record: " + purchaseToken);
        }

        if (responseCode == 0 || responseCode == 67014 || responseCode == 67018 || responseCode == 67036) {
            this.orderStore.removeOrder(googleOrderId);
        }

        // Skipped when no order is held; the finished message carries "1" only for code 0.
        if (this.purchaseCallback != null) {
            this.notifyPurchaseUpdated(this.purchaseCallback, 60);
            this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{responseCode == 0 ? "1" : "0"});
            if (this.showProgress) {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
                WaitProgressManager.Instance().Dismiss(2000);
            }
        }

        // Added before the loop step, so a stop or an empty queue includes this order in the
        // reported count.
        this.consumedCount += count;
        // In phase 4, 67012, 67018, 67036 and 67038 drop the purchase, 41005 to 41008 stop the
        // loop, and other nonzero codes requeue the report.
        this.handleVerifyResult(responseCode, orderId, entry, 4);
    }

    /**
     * On success the flow is launched with developerPayload as its last argument. 67041
     * fails without a toast.
     */
    public void OnCreateOrder(int status, String orderID, String developerPayload, String productID, String userId, String userNickname) {
        UjLog.LogDebug("request: " + status + ", " + orderID + ", " + productID);
        if (status != 0) {
            if (status == 67005) {
                UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + status + ")");
            }

            if (status != 67041) {
                UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + status);
            }

            this.notifyPurchaseFailed(status);
        } else {
            // The order must exist before the launch so onLaunchResult and onPurchasesUpdated can
            // update it.
            this.purchaseCallback = PurchaseOrder.create(productID, orderID, developerPayload);
            this.notifyPurchaseUpdated(this.purchaseCallback, 0);
            this.launchBillingFlow(productID, orderID, userId, userNickname, developerPayload);
        }

    }

    /**
     * Answer to sendProductIdRequest; failures other than 67022 change nothing. Success sets flags
     * 1 and 4 and moves on: the superclass init runs when no billing client exists yet, otherwise
     * details are queried now unless flag 16 is already set.
     */
    public void OnAllProductIDResponse(int status, List<String> skuIds, List<String> subSkuIds, HashMap<String, String> recheckList) {
        UjLog.LogDebug("OnAllProductIDResponse: " + status);
        if (status != 0) {
            if (status == 67022) {
                this.billingState.removeFlag(1);
                this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[]{"0"});
            }

        } else {
            this.billingState.addFlag(1);
            this.setSkuIds(skuIds);
            this.setSubSkuIds(subSkuIds);
            this.recheckList.clear();
            if (!recheckList.isEmpty()) {
                UjLog.LogDebug("set recheck list: " + recheckList.size());
                this.recheckList.putAll(recheckList);
            }

            this.billingState.addFlag(4);
            if (this.getBillingClient() == null) {
                this.init(MarsMain.Instance().GetActivity(), this, this);
            } else {
                if (!this.billingState.hasFlag(16)) {
                    UjLog.LogInfo("Google query inventory");
                    this.queryInventory();
                }

            }
        }
    }

    /**
     * Flag 8 records the Play connection; once it is set, loading details (flag 16) completes
     * isFullyReady. A failed setup leaves flag 8 clear, so runWhenReady tries startConnection
     * again.
     */
    @Override
    public void onSetupFinished(BillingResult result) {
        if (result.getResponseCode() != 0) {
            UjLog.LogWarn("Billing service connect failed:" + result.getResponseCode() + ", " + result.getDebugMessage());
            this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0", String.valueOf(result.getResponseCode())});
        } else {
            UjLog.LogInfo("init done");
            this.billingState.addFlag(8);
            this.serviceConnected = true;
            this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
            if (!this.billingState.hasFlag(16)) {
                UjLog.LogInfo("Google query inventory");
                this.queryInventory();
            }

        }
    }

    /**
     * The toast and message depend on the response code; only requestCode 3 also fails the current
     * flow and hands the pending purchase back to handleVerifyResult in its queued phase.
     */
    @Override
    public void onResult(BillingResult result, int requestCode) {
        UjLog.LogWarn("BillingService executeRequest Failed..." + result.getResponseCode());
        switch(result.getResponseCode()) {
            case 2:
                UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, new String[]{"0"});
                break;
            case 3:
                UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
                break;
            default:
                UjTools.SafeToast(String.format("%S[%S]", UjTools.GetStringResource("InitializeIAP"), result.getResponseCode()));
        }

        if (requestCode == 3) {
            this.notifyPurchaseFailed(result.getResponseCode());
            if (this.pendingPurchase != null) {
                int tokenState = this.purchaseQueue.getTokenState(this.pendingPurchase.getPurchaseToken());
                this.handleVerifyResult(result.getResponseCode(), "", this.pendingPurchase, tokenState);
            }
        }

    }

    /**
     * A null result counts as a launch failure (-1). Otherwise flowBusy follows the launch code,
     * so a failed launch frees the flow without a fail message.
     */
    @Override
    public void onLaunchResult(BillingResult resultCode, ProductDetails item, String orderID, String developerPayload) {
        if (resultCode == null) {
            UjLog.LogErr("onLaunchFlowFinished: failed...");
            this.flowBusy = false;
            WaitProgressManager.Instance().Dismiss(0);
            this.notifyPurchaseFailed(-1);
        } else {
            UjLog.LogDebug("launch flow : " + resultCode.getResponseCode());
            this.flowBusy = resultCode.getResponseCode() == 0;
            if (resultCode.getResponseCode() == 0 && this.purchaseCallback != null) {
                this.purchaseCallback.setFlowLaunched(true);
            }

        }
    }

    /**
     * Handles a Play consume, and through onAcknowledged an acknowledge, for pendingPurchase. The
     * Play code is saved first, so if the server report is interrupted onPurchaseQueue resends it
     * as phase 4 for 0 or 8, or consumes again as phase 3 otherwise.
     */
    @Override
    public void onConsumed(BillingResult resultCode, String purchaseToken) {
        WaitProgressManager.Instance().Dismiss(0);
        Purchase entry = this.pendingPurchase;
        if (entry == null) {
            UjLog.LogWarn(" Missing billing purchase...");
        } else {
            int tokenState = this.purchaseQueue.getTokenState(entry.getPurchaseToken());
            this.orderStore.saveConsumeResult("", entry, "" + resultCode.getResponseCode());
            if (resultCode.getResponseCode() != 0) {
                UjLog.LogWarn("Consume item Failed. status: " + resultCode.getResponseCode() + ", " + resultCode.getDebugMessage());
            }

            // Phase 5 skips the server report: the record is removed, 0 or 8 finish the purchase,
            // and other codes requeue the consume.
            if (tokenState == 5) {
                this.orderStore.removeOrder(entry.getOrderId());
                if (resultCode.getResponseCode() != 0) {
                    if (resultCode.getResponseCode() == 8) {
                        this.handleVerifyResult(0, "", entry, 0);
                    } else {
                        this.handleVerifyResult(resultCode.getResponseCode(), "", entry, tokenState);
                    }
                } else {
                    this.handleVerifyResult(0, "", entry, 0);
                }
            } else {
                UjLog.LogDebug("Consume success with : " + purchaseToken);
                UjLog.LogInfo("Notify Consume  : " + "");
                // onConsumeOrder continues the loop; a send failure fails the flow with 67014 and
                // requeues the report in phase 4.
                int result = this.sendConsumeRequest("", entry, resultCode.getResponseCode());
                if (result == -1) {
                    this.notifyPurchaseFailed(67014);
                    this.handleVerifyResult(67014, "", entry, 4);
                }

            }
        }
    }

    /**
     * Only a successful query reaches onPurchaseQueue; a failure is logged and the loop is not
     * started.
     */
    @Override
    public void onPurchasesQueried(BillingResult resultCode, List<Purchase> purchases) {
        int responseCode = resultCode.getResponseCode();
        String debugMessage = resultCode.getDebugMessage();
        if (responseCode == 0) {
            UjLog.LogDebug("onnQueryPurchaseResponse : " + responseCode + ", " + purchases.size());
            this.onPurchaseQueue(purchases);
        } else {
            UjLog.LogErr("onnQueryPurchaseResponse: " + responseCode + ", " + debugMessage);
        }

    }

    /**
     * Product details are needed to consume, so owned purchases that are not yet consumed are
     * looked up once they have loaded.
     */
    private void onInventoryReady() {
        this.queryPurchases();
    }

    public int getBillingStatus() {
        return this.billingState.getStatus();
    }

    /**
     * The saved backup is what the constructor's restoreBackup reads.
     */
    @Override
    protected void dispose() {
        super.dispose();
        UjLog.LogDebug("UJGoogleBillingManager dispose...");
        this.orderStore.saveBackup();
        this.productDetailsMap.clear();
    }

    /**
     * Public entry to the protected dispose.
     */
    public void destroy() {
        this.dispose();
    }

    public boolean hasPendingPurchase() {
        return this.pendingPurchase != null;
    }

    /**
     * Acknowledges share the consume handling, so subscriptions follow the same save, report and
     * loop steps.
     */
    @Override
    public void onAcknowledged(BillingResult result, String token) {
        this.onConsumed(result, token);
    }

    /**
     * Queues every purchase in phase 5, which consumes or acknowledges without server
     * verification, and starts the loop if idle. An empty list returns at once; a null list throws
     * NullPointerException at size().
     */
    public void processPendingPurchases(List<Purchase> pendingBuyList) {
        if (pendingBuyList.size() <= 0) {
            return;
        }

        for (int i = 0; i < pendingBuyList.size(); ++i) {
            this.purchaseQueue.enqueue(pendingBuyList.get(i), 5);
        }

        if (!this.hasPendingPurchase()) {
            this.handleVerifyResult(0, "", null, 2);
        }

    }

    /**
     * Only flag 8 is cleared, so product ids and details are kept; the next runWhenReady call
     * reconnects.
     */
    @Override
    public void onBillingServiceDisconnected() {
        UjLog.LogWarn("BillingService disconnected...");
        this.serviceConnected = false;
        UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDisconnected"));
        this.billingState.removeFlag(8);
    }

    /**
     * On success the map is replaced and flag 16 set, then a deferred action runs in place of the
     * purchase query, or owned purchases are queried when none waits.
     */
    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
        if (result == null) {
            UjLog.LogErr("onProductDetailsResponse: null BillingResult");
        } else {

            JSONArray itemArray = new JSONArray();

            if (result.getResponseCode() != 0) {
                UjLog.LogWarn("onProductDetailsResponse: " + result.getResponseCode() + " " + result.getDebugMessage());
            } else if (list == null) {
                UjLog.LogWarn("onProductDetailsResponse: null SkuDetails list");
            } else {
                UjLog.LogDebug("Update product list , count : " + list.size());
                HashMap<String, ProductDetails> detailsMap = new HashMap<>();

                // A duplicate product id keeps its last entry.
                for (ProductDetails item : list) {
                    detailsMap.put(item.getProductId(), item);

                    UJBillingProduct product = new UJBillingProduct(item);
                    itemArray.put(product.getOriginalJson());
                }

                this.productDetailsMap.clear();
                this.productDetailsMap.putAll(detailsMap);
                this.billingState.addFlag(16);
                if (this.pendingAction != null) {
                    this.pendingAction.run();
                    this.pendingAction = null;
                } else {
                    this.onInventoryReady();
                }

            }

            // Sent for every non-null result; itemArray stays empty when the query failed or the
            // list was null.
            this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, new String[]{String.valueOf(result.getResponseCode()), itemArray.toString()});
        }
    }

    /**
     * Play's result for a launched flow: 0 hands the purchases to purchaseLiveData and sends step
     * 1, 1 (user cancelled) clears the flow and order, and other codes go through
     * notifyPurchaseFailed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        UjLog.LogDebug("onPurchasesUpdated : " + result.getResponseCode());
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        switch(responseCode) {
            case 0:
                WaitProgressManager.Instance().Dismiss(0);
                this.purchaseLiveData.setValue(list);
                if (this.purchaseCallback != null) {
                    this.notifyPurchaseUpdated(this.purchaseCallback, 1);
                }
                break;
            case 1:
                WaitProgressManager.Instance().Dismiss(1000);
                this.flowBusy = false;
                this.purchaseCallback = null;
                this.sendMessage(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{"" + result.getResponseCode()});
                break;
            default:
                WaitProgressManager.Instance().Dismiss(0);
                UjLog.LogErr("onPurchasesUpdated: " + responseCode + " " + debugMessage);
                this.notifyPurchaseFailed(result.getResponseCode());
        }

    }

    /**
     * Flag 2 is set when init resets the user data.
     */
    public boolean isInitialized() {
        return this.billingState.hasFlag(2);
    }

    /**
     * Requires product ids (4), Play connection (8) and product details (16); flag 1 is not
     * checked.
     */
    public boolean isFullyReady() {
        return this.billingState.hasFlag(4) && this.billingState.hasFlag(8) && this.billingState.hasFlag(16);
    }

    /**
     * isReady is inherited; a purchase already in the queue loop blocks new ones.
     */
    public boolean canPurchase() {
        return !this.hasPendingPurchase() && this.isReady() && this.isFullyReady();
    }

    /**
     * Only skuIds are queried, never subSkuIds.
     */
    public void queryInventory() {
        this.queryProducts(this.skuIds);
    }

    /**
     * Reports flag 4, set once product ids arrive, not the Play link, which is flag 8.
     */
    public boolean isConnected() {
        return this.billingState.hasFlag(4);
    }

    /**
     * Returns 67039 before flag 2, 67026 when validateInfo rejects the user data, otherwise the
     * agent's send result.
     */
    public int requestOrderList() {
        if (!this.billingState.hasFlag(2)) {
            UjLog.LogWarn("Billing not init yet, status: " + this.billingState.getStatus());
            return 67039;
        } else if (!this.validateInfo(this.userId, this.productId, this.orderId)) {
            return 67026;
        } else {
            UjLog.LogDebug("doRequestUJOrderList");
            return AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST, new String[]{this.userId, this.productId, this.orderId});
        }
    }
}

/*
 * Wraps a Play Billing BillingClient so callers can query products, launch purchases, consume,
 * acknowledge and query purchases without first checking the connection. Each public request
 * builds a Runnable task and hands it to runWithRetry, which pairs it with a RetryRunnable error
 * runnable; runWhenConnected then runs it at once, queues it in waitingTasks, or starts a
 * connection whose BillingSetupListener runs it. Tasks read billingClient only when they run, so
 * after a CLOSED client is rebuilt they use the new one. Results return through the shared
 * BillingCallback, new purchases through the PurchasesUpdatedListener given at construction.
 */
package com.pribevan.mars.billing.client;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClientWrapper {
    /**
     * Static, so it is shared by every instance: logDebug and logInfo print only while it is true,
     * whereas logWarn and logError always print.
     */
    private static boolean debugEnabled = false;
    private static String publicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    BillingClient billingClient;
    Activity activity;
    BillingCallback callback;
    private PurchasesUpdatedListener purchaseListener;
    /**
     * BillingSetupListener sets this true after a setup with response code 0 and false on
     * disconnect; runWhenConnected reads the client's connection state instead of this flag.
     */
    boolean connected;
    /**
     * Result of the latest setup; reset to an empty built result before each startConnection and
     * replaced when that setup finishes.
     */
    BillingResult lastResult;
    /** Pairs of task and error runnable asked for while the client was connecting. */
    final List<Runnable[]> waitingTasks = Collections.synchronizedList(new ArrayList<>());
    private final String logTag = "MARSBillingClient";

    public BillingClientWrapper(String publicKey, Activity activity, BillingCallback billingCallback, PurchasesUpdatedListener listener) {
        this.callback = null;
        this.purchaseListener = null;
        this.lastResult = BillingResult.newBuilder().build();
        this.activity = null;
        this.logDebug("Init Billing client.");

        // Any exception here is only logged, so the constructor still returns, keeping whatever
        // fields were assigned before the failure.
        try {
            BillingClientWrapper.publicKey = publicKey;
            this.activity = activity;
            this.callback = billingCallback;
            this.purchaseListener = listener;
            this.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this.purchaseListener).build();
            this.logDebug("Starting setup.");
            this.startConnection();
        } catch (Exception e) {
            this.logError(e.getMessage());
        }

    }

    /**
     * The taskTag goes only to RetryRunnable, which becomes the task's error runnable.
     */
    private void runWithRetry(Runnable task, int taskTag) {
        this.runWhenConnected(task, new RetryRunnable(this, taskTag));
    }

    private void runWhenConnected(Runnable task, Runnable onError) {
        // With no callback, the task is never run; only onError runs, if given.
        if (this.callback == null) {
            if (onError != null) {
                onError.run();
            }

        } else {
            int state = this.billingClient.getConnectionState();
            switch (state) {
                case BillingClient.ConnectionState.DISCONNECTED:
                    logWarn("billing client disconnected. restart billing service");
                    ensureConnected(task, onError);
                    break;
                // While CONNECTING, the task waits for the setup under way; BillingSetupListener
                // runs it, or its error runnable, when that setup finishes.
                case BillingClient.ConnectionState.CONNECTING:
                    this.waitingTasks.add(new Runnable[]{task, onError});
                    break;
                // Runs synchronously on the caller's thread.
                case BillingClient.ConnectionState.CONNECTED:
                    task.run();
                    break;
                case BillingClient.ConnectionState.CLOSED:
                    logWarn("billing client die. Create new one.");
                    // The closed client is ended and replaced by one built the same way, and the
                    // task and onError are attached to the new client's setup.
                    this.billingClient.endConnection();
                    this.billingClient = BillingClient.newBuilder(this.activity).enablePendingPurchases().setListener(this.purchaseListener).build();
                    this.ensureConnected(task, onError);
            }

        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(this.logTag, msg);
        }

    }

    void logInfo(String msg) {
        if (debugEnabled) {
            Log.i(this.logTag, msg);
        }

    }

    void logWarn(String msg) {
        Log.w(this.logTag, "Billing Client warning: " + msg);
    }

    void logError(String msg) {
        Log.e(this.logTag, "Billing Client error: " + msg);
    }

    private void queryProducts(List<QueryProductDetailsParams.Product> products) {
        this.logDebug("Query the purchase async");
        this.runWithRetry(new QueryProductDetailsTask(this, products), 2);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Returns false without running either runnable when no client was built. A connection starts
     * only if the client is not ready; runWhenConnected calls this only in DISCONNECTED or CLOSED,
     * so the runnables reach BillingSetupListener, which runs one of them when setup finishes.
     */
    private boolean ensureConnected(Runnable onSuccess, Runnable onFailure) {
        if (this.billingClient == null) {
            this.logWarn("Billing init failed, mBillingClient==null");
            return false;
        } else {
            if (!this.billingClient.isReady()) {
                this.lastResult = BillingResult.newBuilder().build();
                this.billingClient.startConnection(new BillingSetupListener(this, onSuccess, onFailure));
            }

            return true;
        }
    }

    public boolean isReady() {
        return this.billingClient != null && this.billingClient.isReady();
    }

    public void startConnection() {
        // No success action is needed here; InitFailureRunnable is the failure action. The
        // constructor calls this, and it can be called again after endConnection.
        this.ensureConnected(null, new InitFailureRunnable(this));
    }

    public void endConnection() {
        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }

    }

    public void launchPurchase(ProductDetails dt, String productId, String userId, String orderId, String offerToken) {
        LaunchPurchaseTask task = new LaunchPurchaseTask(this, dt, userId, orderId, productId, offerToken);
        this.runWithRetry(task, 3);
    }

    public void consumePurchase(String purchaseToken) {
        this.logDebug("consumeAsync ");
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        this.runWithRetry(new ConsumeTask(this, consumeParams), 6);
    }

    public void acknowledgePurchase(String purchaseToken, String orderId) {
        this.runWithRetry(new AcknowledgePurchaseTask(this, purchaseToken), 7);
    }

    public void queryInventory(List<String> pids) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id is queried as an in-app product; an empty pids list gives an empty product
        // list.
        for (String pid : pids) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductType("inapp").setProductId(pid).build();
            products.add(product);
        }

        this.queryProducts(products);
    }

    public void queryPurchases() {
        this.runWithRetry(new QueryPurchasesTask(this), 4);
    }
}

/*
 * Logs the result of one queryPurchasesAsync call with its elapsed time and forwards the result
 * and purchases to onPurchasesQueried.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

class QueryPurchasesListener implements PurchasesResponseListener {
    final QueryPurchasesTask task;
    final long startTimeMillis;

    QueryPurchasesListener(QueryPurchasesTask task, long startTimeMillis) {
        this.task = task;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        this.task.client.logDebug("Query purchase was successful.");
        this.task.client.logDebug("Querying in-app result code: " + result.getResponseCode() + " res: " + purchases.size());
        // Elapsed time counts from when QueryPurchasesTask captured startTimeMillis just before
        // its request; e.g. start 1000 and reply at 1250 logs 250ms.
        this.task.client.logDebug("Querying purchases elapsed time: " + (System.currentTimeMillis() - this.startTimeMillis) + "ms");
        this.task.client.callback.onPurchasesQueried(result, purchases);
    }
}

/*
 * Runnable that asks for the user's in-app purchases, passing its start time to
 * QueryPurchasesListener for the elapsed-time log.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.QueryPurchasesParams;

class QueryPurchasesTask implements Runnable {
    final BillingClientWrapper client;

    QueryPurchasesTask(BillingClientWrapper client) {
        this.client = client;
    }

    @Override
    public void run() {
        long startTimeMillis = System.currentTimeMillis();
        // Only the in-app product type is queried.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        this.client.billingClient.queryPurchasesAsync(params, new QueryPurchasesListener(this, startTimeMillis));
    }
}

/*
 * Runnable that queries details for a fixed list of products; ProductDetailsListener handles the
 * reply.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

class QueryProductDetailsTask implements Runnable {
    final BillingClientWrapper client;
    final List products;

    QueryProductDetailsTask(BillingClientWrapper client, List products) {
        this.client = client;
        this.products = products;
    }

    @Override
    public void run() {
        this.client.logDebug("Running Query the purchase async");
        // Params are built on each run from the stored list, so every run sends the same products.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(this.products).build();
        this.client.billingClient.queryProductDetailsAsync(params, new ProductDetailsListener(this));
    }
}

/*
 * Runnable that consumes one purchase using ConsumeParams built by consumePurchase; the result
 * reaches BillingCallback.onConsumed through ConsumeListener.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.ConsumeParams;

class ConsumeTask implements Runnable {
    final BillingClientWrapper client;
    final ConsumeParams consumeParams;

    ConsumeTask(BillingClientWrapper client, ConsumeParams consumeParams) {
        this.client = client;
        this.consumeParams = consumeParams;
    }

    @Override
    public void run() {
        this.client.billingClient.consumeAsync(this.consumeParams, new ConsumeListener(this));
    }
}

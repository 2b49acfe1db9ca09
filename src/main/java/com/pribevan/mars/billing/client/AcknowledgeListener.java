/*
 * Passes the outcome of one acknowledgePurchase call to the wrapper's BillingCallback, together
 * with the purchase token that the owning AcknowledgePurchaseTask sent.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    final AcknowledgePurchaseTask task;

    AcknowledgeListener(AcknowledgePurchaseTask task) {
        this.task = task;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        this.task.client.callback.onAcknowledged(result, this.task.purchaseToken);
    }
}

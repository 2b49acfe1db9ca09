/*
 * Runnable that acknowledges one purchase token through the wrapper's BillingClient once
 * runWithRetry has the client connected; AcknowledgeListener keeps this task so the token can be
 * reported back with the result.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.AcknowledgePurchaseParams;

class AcknowledgePurchaseTask implements Runnable {
    final BillingClientWrapper client;
    final String purchaseToken;

    AcknowledgePurchaseTask(BillingClientWrapper client, String purchaseToken) {
        this.client = client;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        this.client.logDebug("acknowledgePurchase ");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(this.purchaseToken).build();
        this.client.billingClient.acknowledgePurchase(params, new AcknowledgeListener(this));
    }
}

/*
 * Forwards the result of one consumeAsync call, with the token the library reports, to
 * BillingCallback.onConsumed.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeListener implements ConsumeResponseListener {
    final ConsumeTask task;

    ConsumeListener(ConsumeTask task) {
        this.task = task;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String token) {
        this.task.client.callback.onConsumed(result, token);
    }
}

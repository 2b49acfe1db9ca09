package com.pribevan.mars.billing.client;

import com.android.billingclient.api.BillingResult;

/**
 * Runs when an operation could not run (no callback, or the connection failed) and reports it
 * with the operation's tag. A result still OK (cleared before a reconnect) is reported as -1.
 */
class RetryRunnable implements Runnable {
    final BillingClientWrapper client;
    final int tag;

    RetryRunnable(BillingClientWrapper client, int tag) {
        this.client = client;
        this.tag = tag;
    }

    @Override
    public void run() {
        BillingResult result = client.lastResult;
        if (result.getResponseCode() == 0)
            result = BillingResult.newBuilder().setResponseCode(-1).setDebugMessage("not connected").build();
        client.logWarn("operation " + tag + " failed: " + result.getResponseCode());
        if (client.callback != null)
            client.callback.onResult(result, tag);
    }
}

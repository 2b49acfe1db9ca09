package com.pribevan.mars.billing.client;

/**
 * Runs when the first connection fails. The connection was the first step of loading the
 * products, so the failure is reported as the product query's result.
 */
class InitFailureRunnable implements Runnable {
    final BillingClientWrapper client;

    InitFailureRunnable(BillingClientWrapper client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.logWarn("billing setup failed: " + client.lastResult.getResponseCode());
        if (client.callback != null)
            client.callback.onProductDetailsResponse(client.lastResult, null);
    }
}

package com.pribevan.mars.billing.client;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Handles one startConnection attempt and then runs onSuccess or onFailure; either may be null.
 * The tasks that waited for this attempt run after them, or their error runnables do.
 */
class BillingSetupListener implements BillingClientStateListener {
    final Runnable onSuccess;
    final Runnable onFailure;
    final BillingClientWrapper client;

    BillingSetupListener(BillingClientWrapper client, Runnable onSuccess, Runnable onFailure) {
        this.client = client;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Cleared before the callback runs, so the callback already sees the disconnected state.
        this.client.connected = false;

        // Exceptions from the callback or onFailure are logged and not passed back to the billing
        // library.
        try {
            this.client.callback.onBillingServiceDisconnected();
            if (this.onFailure != null) {
                this.onFailure.run();
            }
        } catch (Exception e) {
            this.client.logError(e.getMessage());
        }

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        this.client.logDebug("Billing Setup finished. Response code: " + billingResult.getResponseCode());
        this.client.lastResult = billingResult;
        // Code 0 is BillingResponseCode.OK, and only then is the client marked connected.
        if (billingResult.getResponseCode() == 0) {
            this.client.connected = true;
            this.client.logInfo("Billing setup successful");
            // On both paths the callback hears the outcome before the follow-up runnable runs.
            this.client.callback.onSetupFinished(billingResult);
            if (this.onSuccess != null) {
                this.onSuccess.run();
            }
        } else {
            this.client.callback.onSetupFinished(billingResult);
            if (this.onFailure != null) {
                this.onFailure.run();
            }
        }

        // Tasks asked for while this setup was under way run now, or fail with it.
        while (!this.client.waitingTasks.isEmpty()) {
            Runnable[] next = this.client.waitingTasks.remove(0);
            Runnable run = billingResult.getResponseCode() == 0 ? next[0] : next[1];
            if (run != null) {
                run.run();
            }
        }
    }
}

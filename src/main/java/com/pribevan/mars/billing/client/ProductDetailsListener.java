/*
 * Receives the product details for one QueryProductDetailsTask, forwards them to
 * onProductDetailsResponse, then logs each detail when the response code is 0.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class ProductDetailsListener implements ProductDetailsResponseListener {
    final QueryProductDetailsTask task;

    ProductDetailsListener(QueryProductDetailsTask task) {
        this.task = task;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
        // Exceptions from the callback or the logging are caught and logged by message, so they do
        // not propagate out of this listener; a callback failure also skips the per-detail
        // logging.
        try {
            this.task.client.logDebug("onProductDetailsResponse, status = " + result.getResponseCode());
            this.task.client.callback.onProductDetailsResponse(result, details);
            if (result.getResponseCode() == 0) {
                for (ProductDetails pd : details) {
                    this.task.client.logDebug("onProductDetailsResponse, = " + pd.toString());
                }
            }
        } catch (Exception e) {
            this.task.client.logError(e.getMessage());
        }

    }
}

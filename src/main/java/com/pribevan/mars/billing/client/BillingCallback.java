/*
 * Receives the outcomes of BillingClientWrapper's operations: setup, disconnect, product details,
 * purchase launch, consume, acknowledge and purchase queries. Each method gets the library's
 * BillingResult, plus the data that operation produced or the token it used.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingCallback {
    void onSetupFinished(BillingResult result);

    void onResult(BillingResult result, int requestCode);

    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);

    void onLaunchResult(BillingResult result, ProductDetails productDetails, String productId, String offerToken);

    void onConsumed(BillingResult result, String token);

    void onPurchasesQueried(BillingResult res, List<Purchase> purchases);

    void onAcknowledged(BillingResult result, String token);

    void onBillingServiceDisconnected();
}

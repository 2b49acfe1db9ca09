/*
 * Runnable that opens the Play purchase screen for one ProductDetails on the wrapper's activity
 * once the client is connected. It builds single-product BillingFlowParams, launches them, logs
 * the immediate BillingResult and reports it through onLaunchResult; the purchase outcome itself
 * arrives at the PurchasesUpdatedListener set on the client.
 */
package com.pribevan.mars.billing.client;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;

class LaunchPurchaseTask implements Runnable {
    final ProductDetails details;
    final String obfuscatedProfileId;
    final String obfuscatedAccountId;
    final String productId;
    final String offerToken;
    final BillingClientWrapper client;

    LaunchPurchaseTask(BillingClientWrapper client, ProductDetails details, String obfuscatedProfileId,
                       String obfuscatedAccountId, String productId, String offerToken) {
        this.client = client;
        this.details = details;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.productId = productId;
        this.offerToken = offerToken;
    }

    @Override
    public void run() {
        BillingFlowParams.ProductDetailsParams productParam = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(this.details).build();
        ArrayList<BillingFlowParams.ProductDetailsParams> productParamList = new ArrayList<>();
        productParamList.add(productParam);
        this.client.logDebug("Launching in-app purchase flow.");
        BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParamList).setObfuscatedProfileId(this.obfuscatedProfileId).setObfuscatedAccountId(this.obfuscatedAccountId).build();
        // Returns at once with whether the flow could start, not with the purchase.
        BillingResult rc = this.client.billingClient.launchBillingFlow(this.client.activity, mBillingFlowParams);
        this.client.logDebug("launchBillingFlow: BillingResponse " + rc.getResponseCode() + " " + rc.getDebugMessage());
        // productId and offerToken are not put in the flow params; they are handed back unchanged
        // with the result.
        this.client.callback.onLaunchResult(rc, this.details, this.productId, this.offerToken);
    }
}

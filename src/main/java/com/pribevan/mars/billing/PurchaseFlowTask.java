/*
 * Runs one purchase flow for productId with the payload and with the user, product, order and
 * country filter held on the manager. When launchPurchase returns -1 the player gets a toast and
 * the game a purchase-fail message with code 67005 on channel "2".
 */
package com.pribevan.mars.billing;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.GooglePlatform;

class PurchaseFlowTask implements Runnable {
    final GoogleBillingManager manager;
    final String productId;
    final String developerPayload;

    PurchaseFlowTask(GoogleBillingManager googleBillingManager, String sku, String payload) {
        manager = googleBillingManager;
        productId = sku;
        developerPayload = payload;
    }

    @Override
    public void run() {
        if (manager.launchPurchase(productId, manager.userId, manager.productId, manager.orderId, developerPayload, manager.countryFilter) == -1) {
            // %S upper-cases both parts, so the toast is the PurchaseFail text in capitals
            // followed directly by 67005.
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), 67005));

            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(67005)});
        }
        // Cleared after success and failure alike, so the manager can start another flow.
        manager.flowBusy = false;
    }
}

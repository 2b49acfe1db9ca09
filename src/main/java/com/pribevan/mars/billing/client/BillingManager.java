/*
 * Base class for billing managers that owns one BillingClientWrapper plus the user, order and
 * product ids of a purchase. Subclasses call init to create the wrapper once; later init calls
 * keep the first wrapper, so a different activity, callback or listener passed later is ignored.
 * The public query methods delegate to the wrapper and log any exception instead of throwing, so
 * calling them before init only logs the NullPointerException message.
 */
package com.pribevan.mars.billing.client;

import android.app.Activity;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.List;

public abstract class BillingManager {
    protected String publicKey = "";
    private BillingClientWrapper client;
    public String userId;
    public String orderId;
    public String productId;

    protected BillingClientWrapper getBillingClient() {
        return this.client;
    }

    public boolean isReady() {
        return this.client != null && this.client.isReady();
    }

    public String getProductId() {
        return this.productId;
    }

    protected void init(Activity ac, BillingCallback callback, PurchasesUpdatedListener listener) {
        if (this.client == null) {
            this.client = new BillingClientWrapper(this.publicKey, ac, callback, listener);
        }
    }

    public void queryProducts(List<String> productIds) {
        try {
            UjLog.LogDebug("QueryInventoryInApp");
            this.client.queryInventory(productIds);
        } catch (Exception e) {
            UjLog.LogWarn(e.getMessage());
        }

    }

    public void setDebugEnabled(boolean isDebugEnabled) {
        UjLog.LogDebug("set billing debug msg : " + isDebugEnabled);
        BillingClientWrapper.setDebugEnabled(isDebugEnabled);
    }

    /** Info is valid when all three values are empty or all three are set. */
    protected boolean validateInfo(String userId, String productId, String orderId) {
        // Examples: ("", "", "") and ("u", "p", "o") pass, ("u", "p", "") fails and logs a
        // warning; a null argument throws NullPointerException.
        if (userId.equals("") && productId.equals("") && orderId.equals("")) {
            return true;
        } else if (!userId.equals("") && !productId.equals("") && !orderId.equals("")) {
            return true;
        } else {
            UjLog.LogWarn("miss some character info");
            return false;
        }
    }

    public boolean isDebugEnabled() {
        return BillingClientWrapper.isDebugEnabled();
    }

    public String getUserId() {
        return this.userId;
    }

    protected void dispose() {
        UjLog.LogDebug("UJGoogleBillingManager dispose...");
        if (this.client != null && this.client.isReady()) {
            this.client.endConnection();
        }

    }

    public void queryPurchases() {
        try {
            this.client.queryPurchases();
        } catch (Exception e) {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public String getOrderId() {
        return this.orderId;
    }

    protected boolean isInfoChanged(String userId, String productId, String orderId) {
        // The stored ids are the receivers of equals, so each must be non-null before this is
        // called, or a NullPointerException is thrown.
        return !this.userId.equals(userId) || !this.productId.equals(productId) || !this.orderId.equals(orderId);
    }
}

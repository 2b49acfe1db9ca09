package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.billing.GoogleBillingManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 53 (cmd 306): {sku, userId, productId, nick, developerPayload, countryFilter} creates a UJ
 * order; the reply's "orderId" and the request's values go to GoogleBillingManager.OnCreateOrder.
 */
public class BillingClientCreate extends BillingCommand {
    public BillingClientCreate(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_BILLING_CLIENT_CREATE);
    }

    @Override
    public void handleResponse() {
        created(status(), response.optString("orderId"));
    }

    @Override
    protected void failed(int code) {
        created(code, "");
    }

    private void created(int status, String orderId) {
        GoogleBillingManager.getInstance().OnCreateOrder(status, orderId, params[4], params[0], params[1], params[3]);
    }
}

package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.billing.GoogleBillingManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 50 (cmd 300): {signature, originalJson, ujOrderId, userId, productId} has the server verify
 * a Play purchase; the reply ("0" UJ order id, "1" result, "2" order key) goes to OnVerifyUJOrder.
 */
public class BillingClientVerify extends BillingCommand {
    public BillingClientVerify(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_BILLING_CLIENT_VERIFY);
    }

    @Override
    public void handleResponse() {
        GoogleBillingManager.getInstance().OnVerifyUJOrder(status(), response.optString("0", params[2]),
                response.optString("1"), response.optString("2"), response.optInt("3"));
    }

    @Override
    protected void failed(int code) {
        GoogleBillingManager.getInstance().OnVerifyUJOrder(code, params[2], "", "", 0);
    }
}

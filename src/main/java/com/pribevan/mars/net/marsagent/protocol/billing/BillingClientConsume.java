package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.billing.GoogleBillingManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 51 (cmd 302): {originalJson, ujOrderId, playCode, userId, productId, signature} reports a
 * consume; the reply ("0" UJ order id, "1" token, "2" signature, "3" Google order id, "4" count)
 * goes to onConsumeOrder.
 */
public class BillingClientConsume extends BillingCommand {
    public BillingClientConsume(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_BILLING_CLIENT_CONSUME);
    }

    @Override
    public void handleResponse() {
        GoogleBillingManager.getInstance().onConsumeOrder(status(), response.optString("0", params[1]), response.optString("1"),
                response.optString("2", params[5]), response.optString("3"), response.optInt("4"));
    }

    @Override
    protected void failed(int code) {
        GoogleBillingManager.getInstance().onConsumeOrder(code, params[1], "", params[5], "", 0);
    }
}

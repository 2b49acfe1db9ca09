package com.pribevan.mars.net.marsagent.protocol.onestore;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.OneStore.UJOneStoreInterface;

/**
 * Protocol 41 (cmd 282): {designID, productID, date, sign, purchaseSign} creates a OneStore order.
 * The reply's status and "data" go to UJOneStoreInterface.PassCreateOrderResult.
 */
public class OneStoreCreateOrder extends BillingCommand {
    public OneStoreCreateOrder(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_ONESTORE_CREATE_ORDER);
    }

    @Override
    public void handleResponse() {
        UJOneStoreInterface.Instance().PassCreateOrderResult(status(), data());
    }

    @Override
    protected void failed(int code) {
        UJOneStoreInterface.Instance().PassCreateOrderResult(code, new String[]{Integer.toString(code)});
    }
}

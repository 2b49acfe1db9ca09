package com.pribevan.mars.net.marsagent.protocol.onestore;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.OneStore.UJOneStoreInterface;

/**
 * Protocol 42 (cmd 284): {purchaseID, productID} has the server verify a OneStore purchase.
 * The reply's status and "data" go to UJOneStoreInterface.PassVerifyOrderResult.
 */
public class OneStoreVerifyOrder extends BillingCommand {
    public OneStoreVerifyOrder(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_ONESTORE_VERIFY_ORDER);
    }

    @Override
    public void handleResponse() {
        UJOneStoreInterface.Instance().PassVerifyOrderResult(status(), data());
    }

    @Override
    protected void failed(int code) {
        UJOneStoreInterface.Instance().PassVerifyOrderResult(code, new String[]{Integer.toString(code)});
    }
}

package com.pribevan.mars.net.marsagent.protocol.onestore;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.OneStore.UJOneStoreInterface;

/**
 * Protocol 43 (cmd 286): {designID, sign, purchaseSign} asks for the verified orders to deliver.
 * The reply's status and "data" go to UJOneStoreInterface.PassRequestUJOrderListResult.
 */
public class OneStoreRequestUjOrderList extends BillingCommand {
    public OneStoreRequestUjOrderList(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST);
    }

    @Override
    public void handleResponse() {
        UJOneStoreInterface.Instance().PassRequestUJOrderListResult(status(), data());
    }

    @Override
    protected void failed(int code) {
        UJOneStoreInterface.Instance().PassRequestUJOrderListResult(code, new String[]{Integer.toString(code)});
    }
}

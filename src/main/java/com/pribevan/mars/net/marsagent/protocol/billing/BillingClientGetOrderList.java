package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 54 (cmd 308): the billing-client order list; nothing in the SDK sends it.
 */
public class BillingClientGetOrderList extends BillingCommand {
    public BillingClientGetOrderList(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST);
    }
}

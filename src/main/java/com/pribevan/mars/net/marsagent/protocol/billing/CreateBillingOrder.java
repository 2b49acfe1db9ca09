package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 105 (cmd 410): a generic billing order; nothing in the SDK sends it.
 */
public class CreateBillingOrder extends BillingCommand {
    public CreateBillingOrder(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_CREATE_BILLING_ORDER);
    }
}

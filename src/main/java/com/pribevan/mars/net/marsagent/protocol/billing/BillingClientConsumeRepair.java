package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 55 (cmd 310): a consume repair; nothing in the SDK sends it.
 */
public class BillingClientConsumeRepair extends BillingCommand {
    public BillingClientConsumeRepair(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_BILLING_CLIENT_CONSUME_REPAIR);
    }
}

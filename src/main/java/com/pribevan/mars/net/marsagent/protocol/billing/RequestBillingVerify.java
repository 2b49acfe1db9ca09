package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 11 (cmd 222): a UJ order verify; nothing in the SDK sends it.
 */
public class RequestBillingVerify extends BillingCommand {
    public RequestBillingVerify(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_REQUEST_BILLING_VERIFY);
    }
}

package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 10 (cmd 220): a UJ order; nothing in the SDK sends it.
 */
public class RequestUjOrder extends BillingCommand {
    public RequestUjOrder(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_REQUEST_UJORDER);
    }
}

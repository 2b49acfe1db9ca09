package com.pribevan.mars.net.marsagent.protocol.billing;

/**
 * Protocol 10 (cmd 220): a UJ order; nothing in the SDK sends it.
 */
public class RequestUjOrder extends BillingCommand {
    public RequestUjOrder(int mode) {
        super(mode, 10);
    }
}

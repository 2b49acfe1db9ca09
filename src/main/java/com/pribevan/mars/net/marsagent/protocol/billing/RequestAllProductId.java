package com.pribevan.mars.net.marsagent.protocol.billing;

/**
 * Protocol 13 (cmd 226): the product ids, answered like GetGoodsList.
 */
public class RequestAllProductId extends GetGoodsList {
    public RequestAllProductId(int mode) {
        super(mode, 13);
    }
}

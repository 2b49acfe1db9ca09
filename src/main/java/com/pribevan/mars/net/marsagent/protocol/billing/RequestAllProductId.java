package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 13 (cmd 226): the product ids, answered like GetGoodsList.
 */
public class RequestAllProductId extends GetGoodsList {
    public RequestAllProductId(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_REQUEST_ALL_PRODUCT_ID);
    }
}

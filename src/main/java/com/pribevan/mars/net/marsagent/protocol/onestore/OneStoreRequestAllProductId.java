/*
 * Asks the server for the OneStore product ids and hands the outcome to UJOneStoreInterface
 * through a single callback, whether a reply arrives or the request fails.
 */
package com.pribevan.mars.net.marsagent.protocol.onestore;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.OneStore.UJOneStoreInterface;

/**
 * Protocol 44 (cmd 288): the OneStore product ids.
 * The reply's status and "data" go to UJOneStoreInterface.PassRequestAllProductIDResult.
 */
public class OneStoreRequestAllProductId extends BillingCommand {
    public OneStoreRequestAllProductId(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID);
    }

    @Override
    public void handleResponse() {
        UJOneStoreInterface.Instance().PassRequestAllProductIDResult(status(), data());
    }

    @Override
    protected void failed(int code) {
        // A failure reuses the reply's callback: the code is the status and, as text, the only
        // data entry, so code 5 gives (5, {"5"}).
        UJOneStoreInterface.Instance().PassRequestAllProductIDResult(code, new String[]{Integer.toString(code)});
    }
}

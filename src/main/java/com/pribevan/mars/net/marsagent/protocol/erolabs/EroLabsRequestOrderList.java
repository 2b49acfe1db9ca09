/*
 * Asks for the ecoin order list under cmd 432. A zero status passes the reply's "0" page to
 * queryOrderList, and a missing "0" is passed as 0; any other status goes to the shared account
 * status handler.
 */
package com.pribevan.mars.net.marsagent.protocol.erolabs;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.cast.EcoinPurchaseManager;

/**
 * Protocol 116 (cmd 432): the ecoin order list; the reply's "0" page goes to
 * EcoinPurchaseManager.queryOrderList.
 */
public class EroLabsRequestOrderList extends BillingCommand {
    public EroLabsRequestOrderList(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_EROLABS_REQUEST_ORDER_LIST);
    }

    @Override
    public void handleResponse() {
        if (status() != 0)
            super.handleResponse();
        else
            EcoinPurchaseManager.getInstance().queryOrderList(response.optInt("0"));
    }
}

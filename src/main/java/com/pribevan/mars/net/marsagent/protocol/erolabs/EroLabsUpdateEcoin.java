/*
 * Sends the params as "0".."n" under cmd 434 and routes both replies and failures through result,
 * which picks the manager callback by the second param.
 */
package com.pribevan.mars.net.marsagent.protocol.erolabs;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.cast.EcoinPurchaseManager;

/**
 * Protocol 117 (cmd 434): {productID, "Update"} reads the ecoin balance (updateEcoin);
 * {productID, "Update_And_Purchase", ...} buys the product with ecoin (onPurchaseResult).
 */
public class EroLabsUpdateEcoin extends BillingCommand {
    public EroLabsUpdateEcoin(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_EROLABS_UPDATE_ECOIN);
    }

    @Override
    public void handleResponse() {
        result(status(), response.optString("errMsg"), response.optInt("0"));
    }

    @Override
    protected void failed(int code) {
        result(code, "", 0);
    }

    private void result(int status, String errMsg, int ecoin) {
        // Any second param other than "Update" is treated as a purchase and reports params[0] as
        // the product id; params must hold at least two entries or this index fails.
        if (params[1].equals("Update"))
            EcoinPurchaseManager.getInstance().updateEcoin(status, errMsg, ecoin);
        else
            EcoinPurchaseManager.getInstance().onPurchaseResult(status, errMsg, params[0], ecoin);
    }
}

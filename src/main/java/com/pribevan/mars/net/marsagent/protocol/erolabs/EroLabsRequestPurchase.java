package com.pribevan.mars.net.marsagent.protocol.erolabs;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.cast.EcoinPurchaseManager;

/**
 * Protocol 115 (cmd 430): {idOrd, intPrice, idTf, strOrd, allMemo, currency} opens an ecoin order; the
 * reply's "0" balance, "1" order ulid and "2" cost go to EcoinPurchaseManager.checkEcoin.
 */
public class EroLabsRequestPurchase extends BillingCommand {
    public EroLabsRequestPurchase(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_EROLABS_REQUEST_PURCHASE);
    }

    @Override
    public void handleResponse() {
        EcoinPurchaseManager.getInstance().checkEcoin(status(), response.optString("errMsg"), response.optInt("0"),
                response.optString("1", params[0]), response.optInt("2"));
    }

    @Override
    protected void failed(int code) {
        EcoinPurchaseManager.getInstance().checkEcoin(code, "", 0, params[0], 0);
    }
}

package com.pribevan.mars.net.marsagent.protocol.erolabs;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingCommand;
import com.pribevan.mars.cast.EcoinPurchaseManager;

/**
 * Protocol 118 (cmd 436): {json, memoid, buyorderid, price} pays an order opened by 115; the reply's
 * "0" balance and "errMsg" ("0000" = paid) go to EcoinPurchaseManager.onPurchaseResult.
 */
public class EroLabsConfirmOrder extends BillingCommand {
    public EroLabsConfirmOrder(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_EROLABS_CONFIRM_ORDER);
    }

    @Override
    public void handleResponse() {
        EcoinPurchaseManager.getInstance().onPurchaseResult(status(), response.optString("errMsg"),
                response.optString("1", params[1]), response.optInt("0"));
    }

    @Override
    protected void failed(int code) {
        EcoinPurchaseManager.getInstance().onPurchaseResult(code, "", params[1], 0);
    }
}

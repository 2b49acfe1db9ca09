package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.billing.ConsumeManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Protocol 38 (cmd 276): {userId, productId, nick, signature, originalJson} claims a Play Points
 * purchase; once claimed, ConsumeManager moves on (and the purchase is consumed).
 */
public class GppClaimOrder extends BillingCommand {
    public GppClaimOrder(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_GPP_CLAIM_ORDER);
    }

    @Override
    public void handleResponse() {
        if (status() != 0)
            super.handleResponse();
        else
            ConsumeManager.getInstance().finishCurrent();
    }
}

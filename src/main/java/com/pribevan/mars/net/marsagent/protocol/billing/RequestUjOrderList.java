package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.PribevanPlatform;

/**
 * Protocol 12 (cmd 224): the three character values; the reply's "0" count and "1" order ids of
 * paid orders the game has to deliver go to PribevanPlatform as {count, ids...}.
 */
public class RequestUjOrderList extends BillingCommand {
    public RequestUjOrderList(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST);
    }

    @Override
    public void handleResponse() {
        if (status() != 0) {
            super.handleResponse();
            return;
        }
        String[] ids = strings("1");
        String[] values = new String[ids.length + 1];
        values[0] = Integer.toString(response.optInt("0"));
        System.arraycopy(ids, 0, values, 1, ids.length);
        MarsMain.Instance().SendMessage("10", PribevanPlatform.PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, values);
    }
}

package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.billing.ConsumeManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

/**
 * Protocol 37 (cmd 274): {JSON order id -> product id} of Play Points purchases; the reply's "0"
 * (order id -> result code) and "1" (order id -> design id) go to ConsumeManager.classifyPurchases.
 */
public class GppCheckOrderInfo extends BillingCommand {
    public GppCheckOrderInfo(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_GPP_CHECK_ORDER_INFO);
    }

    @Override
    public void handleResponse() {
        if (status() != 0)
            super.handleResponse();
        else
            ConsumeManager.getInstance().classifyPurchases(map("0"), map("1"));
    }

    private Map<String, String> map(String key) {
        Map<String, String> map = new HashMap<>();
        JSONObject json = response.optJSONObject(key);
        for (Iterator<String> it = json == null ? null : json.keys(); it != null && it.hasNext(); ) {
            String id = it.next();
            map.put(id, json.optString(id));
        }
        return map;
    }
}

/*
 * Sends the params as "0".."n" and hands the reply's status, the "0" and "1" id lists and the "2"
 * map to the billing manager; the protected constructor lets RequestAllProductId reuse this under
 * its own protocol id.
 */
package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.billing.GoogleBillingManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONObject;

/**
 * Protocol 70 (cmd 340): {publicKey, countryFilter, playerId, productAid, nick}; the reply's "0" product ids,
 * "1" subscription ids and "2" recheck map go to GoogleBillingManager.OnAllProductIDResponse.
 */
public class GetGoodsList extends BillingCommand {
    public GetGoodsList(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_GET_GOODS_LIST);
    }

    protected GetGoodsList(int mode, int protocolId) {
        super(mode, protocolId);
    }

    @Override
    public void handleResponse() {
        HashMap<String, String> recheck = new HashMap<>();
        JSONObject map = response.optJSONObject("2");
        // A missing or non-object "2" leaves the iterator null, so the loop ends at once and an
        // empty map is passed; each value is read with optString.
        for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            recheck.put(key, map.optString(key));
        }
        GoogleBillingManager.getInstance().OnAllProductIDResponse(status(), list("0"), list("1"), recheck);
    }
}

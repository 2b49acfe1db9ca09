package com.pribevan.mars.net.marsagent.protocol.billing;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 15 (cmd 230): the web billing token. The callers' positional layouts are sent under
 * their field names with "type" purchase, web or billing; the reply's "url" opens in the SDK's web view.
 */
public class RequestWebBillingToken extends BillingCommand {
    // PribevanPlatform.DoPurchase (10 fields) and DoPurchaseWithCountryCode (11)
    private static final String[] PURCHASE = {"add_money", "product_version", "uj_id", "game_language", "vip_level",
            "pay_type", "order_id", "game_version", "partner_id", "server_id", "country_code"};
    // StartUJWeb (8) and StartUJWebExtend / StartUJWebWithCountryCode (11, game id and ad id empty)
    private static final String[] WEB = {"purpose", "product_version", "partner_id", "game_language", "vip_level",
            "server_id", "uj_id", "game_version", "game_id", "ad_id", "country_code"};
    // StartWebBilling (7)
    private static final String[] BILLING = {"uj_id", "product_version", "server_id", "add_money", "partner_id",
            "pay_type", "order_id"};

    public RequestWebBillingToken(int mode) {
        super(mode, MarsNetworkAgent.PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET);
    }

    @Override
    public String buildRequest() {
        String type;
        String[] keys;
        if (params.length == 7) {
            type = "billing";
            keys = BILLING;
        } else if (params.length == 8 || params.length == 11 && params[8].isEmpty() && params[9].isEmpty()) {
            type = "web";
            keys = WEB;
        } else {
            type = "purchase";
            keys = PURCHASE;
        }
        try {
            JSONObject json = command().put("type", type);
            for (int i = 0; i < params.length; i++)
                json.put(keys[i], params[i]);
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        if (status() != 0)
            super.handleResponse();
        else
            MarsPlatform.OpenURL(response.optString("url"), true, "");
    }
}

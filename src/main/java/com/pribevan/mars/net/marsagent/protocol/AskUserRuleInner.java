/*
 * Reuses AskUserRuleOuter's player-id body and adds the AgreementVersion that protocol 39's reply
 * stored. It sends under cmd 280 and keeps the inherited handleResponse.
 */
package com.pribevan.mars.net.marsagent.protocol;

import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.marsagent.cast.AskUserRuleOuter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 40, cmd 280: the stored player accepts the user-rule version last fetched (39).
 */
public class AskUserRuleInner extends AskUserRuleOuter {
    public AskUserRuleInner(int mode) {
        super(mode);
        // These are assigned after super, so they replace the 278/279 codes set in the parent
        // constructor.
        commandId = 280;
        replyCode = 281;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = ruleCommand();
            // If protocol 39 never stored a version, the getString default is sent.
            json.put("version", MarsPrefs.Instance().getString("AgreementVersion", ""));
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(AskUserRuleInner.class.getSimpleName(), e);
            return "";
        }
    }
}

/*
 * Sends the base command plus the stored player's id, then saves the reply's version and state
 * strings to MarsPrefs. ruleCommand is split out so that AskUserRuleInner can add fields to the
 * same body.
 */
package com.pribevan.mars.net.marsagent.cast;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 39, cmd 278: asks which user-rule version is current and whether the stored player
 * has accepted it ("state" "1"); both are kept in MarsPrefs as AgreementVersion/AgreementState.
 */
public class AskUserRuleOuter extends NetCommand {
    public AskUserRuleOuter(int mode) {
        super(mode);
        commandId = 278;
        replyCode = 279;
    }

    /**
     * Builds the shared request body and passes any JSONException to its caller, so each
     * buildRequest chooses its own fallback.
     */
    protected JSONObject ruleCommand() throws JSONException {
        JSONObject json = command();
        json.put("playerId", LoginMgr.Instance().GetPlayerID());
        return json;
    }

    @Override
    public String buildRequest() {
        try {
            return send(ruleCommand());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        try {
            // Version is written before state. If state is missing, getString throws after the new
            // version is already saved, which leaves that version beside the old state.
            MarsPrefs.Instance().setString("AgreementVersion", response.getString("version"));
            MarsPrefs.Instance().setString("AgreementState", response.getString("state"));
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}

/*
 * Fetches three things for the SDK language: the phone-number length rules, the prefix-revision
 * table and the area-code list. It stores them in TelephoneVerify and sets the server-data flag
 * only after every field has been read.
 */
package com.pribevan.mars.net.marsagent.protocol.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 83, cmd 366: the server's phone rules in the SDK language: "verifyPhoneNumberRule"
 * (length -> {key: prefix}, "99" for any length 9..18), "reviseFormatList" (input prefix -> area
 * code) and "areaCodeList" (name -> "+code").
 */
public class RequestTelephoneVerifyAreaCode extends NetCommand {
    public RequestTelephoneVerifyAreaCode(int mode) {
        super(mode);
        commandId = 366;
        replyCode = 367;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            // The SDK language is the only field added to the base command. The reply echoes it
            // back as language_code.
            json.put("language_code", UjTools.GetSDKLanguage());
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(RequestTelephoneVerifyAreaCode.class.getSimpleName(), e);
            // On a JSON error the request body is an empty string.
            return "";
        }
    }

    @Override
    public void handleResponse() {
        try {
            TelephoneVerify verify = TelephoneVerify.Instance();
            // getJSONObject and getInt throw on a missing key. The setters before that key have
            // already run, but SetServerVerifyDataStatus(true) is skipped, so a partial reply
            // never marks the data as loaded.
            verify.SetVerifyPhoneNumberRule(response.getJSONObject("verifyPhoneNumberRule"));
            verify.SetReviseFormatList(response.getJSONObject("reviseFormatList"));
            verify.SetServerAreaCodeList(response.getJSONObject("areaCodeList"));
            verify.SetLanguageCode(response.getInt("language_code"));
            verify.SetServerVerifyDataStatus(true);
        } catch (JSONException e) {
            UjLog.LogErr(RequestTelephoneVerifyAreaCode.class.getSimpleName(), e);
        }
    }
}

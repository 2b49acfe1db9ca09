/*
 * Sends a new nickname for a player to the web API and reports the outcome by toast. getRequestUrl
 * needs args[0] as the player id and args[1] as the nickname; it builds a signed setNickname call
 * and returns it as a signedRequest form parameter. onComplete passes the response to
 * parseResponse. The nickname echoed on success is only logged, so this request does not change
 * LoginMgr.Nickname.
 */
package com.pribevan.mars.net.account.cast;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.WebApiRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameRequest extends WebApiRequest 
{
	public SetNicknameRequest(int mode)
	{
	    super(mode);
	}
	
	// Returns "<url-safe Base64 of HMAC-SHA256 signature>.<url-safe Base64 body>"
	public static String signBody(byte[] body, String appSecret)
	{
        String encodedBody = Base64Kit.Urlsafe_Encode(body);
        String requestSign = null;
        try {
			// The signature covers the Base64 form of the body, so the body must be encoded first
			// and that same string appended after the dot.
			requestSign = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", encodedBody, appSecret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        return requestSign + "." + encodedBody;
	}
	
	@Override
	public String getRequestUrl()
	{
	    String reqPlayerId = this.args[0];
	    // Both arguments are required; with fewer than two, this line throws
	    // ArrayIndexOutOfBoundsException.
	    String nickname = this.args[1];
	    JSONObject reqJson = new JSONObject();
	    try
	    {
	    	reqJson.put("class", "SharedWebApi\\GameSession");
	    	reqJson.put("method", "setNickname");
	      	reqJson.put("playerId", reqPlayerId);
	      	reqJson.put("nickname", nickname);
	      	reqJson.put("operator", "MarsSDK");
	    }
	    catch (JSONException ex)
	    {
	    	ex.printStackTrace();
	    }
	    
	    // The logged request shows the player id and the new nickname in plain text, before
	    // signing.
	    UjLog.LogInfo("ReqData : " + reqJson.toString());
	    
	    byte[] data = null;
	    try {
	    	data = reqJson.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    String reqBody = "";
        try {
        	reqBody = signBody(data, "YOUR_WEB_API_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return "signedRequest=" + reqBody;
	}
	
	String reply = null;
	String code = null;
	String playerId = null;

	@Override
	public void onRequestError(String url) 
	{
		
	}
	
	@Override
	public void onResponseCodeError(String response, int statuscode) 
	{
		
	}
	
	@Override
	public void onComplete()
	{	
		UjLog.LogInfo("ResData : " + this.responseBody);
		parseResponse(this.responseBody);
	}
	
	
	public void parseResponse(String data)
	{
		try
		{
			JSONObject svrcb = new JSONObject(data).getJSONObject("SVRCB").getJSONObject("0");
	
			reply = svrcb.getString("reply");
			code = svrcb.getString("code");
			
			if(code.equals("0"))
			{
				playerId = svrcb.getString("playerId");
				// The log shows the nickname as returned in the response rather than the value
				// sent in args[1].
				String nickname = svrcb.getString("nickname");
				UjLog.LogInfo(" Set Nickname Success, Player ID : " + playerId + ", nickname : " + nickname );
				UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFinish"));
			}
			else
			{
				UjLog.LogInfo(" Set Nickname Fail, code = " + code);
				// For example, code "2" shows the SettingNicknameFail resource text followed by
				// ":2".
				UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFail") + ":" + code);
			}

		}
		catch (JSONException e)
		{
			// A malformed reply is only logged, so no toast appears in that case.
			UjLog.LogErr(SetNicknameRequest.class.getSimpleName(), e);
		}
	}
}

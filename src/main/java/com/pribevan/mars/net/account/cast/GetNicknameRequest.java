/*
 * Fetches a player's nickname from the web API, stores it in the static LoginMgr.Nickname and
 * tells the user through a toast. getRequestUrl turns args[0] into a signed getNickname call
 * returned as a signedRequest form parameter, and onComplete passes the raw response to
 * parseResponse. A success code updates the nickname; any other code leaves it unchanged and shows
 * the failure text with the code appended.
 */
package com.pribevan.mars.net.account.cast;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.WebApiRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNicknameRequest extends WebApiRequest 
{
	public GetNicknameRequest(int mode)
	{
	    super(mode);
	}
	
	// Returns "<url-safe Base64 of HMAC-SHA256 signature>.<url-safe Base64 body>"
	public static String signBody(byte[] body, String appSecret)
	{
        String encodedBody = Base64Kit.Urlsafe_Encode(body);
        String requestSign = null;
        try {
			requestSign = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", encodedBody, appSecret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        // Url-safe Base64 avoids '+' and '/', so both halves can sit in a form value on either
        // side of the dot separator.
        return requestSign + "." + encodedBody;
	}
	
	@Override
	public String getRequestUrl()
	{
	    // At least one argument is required; an empty args array throws
	    // ArrayIndexOutOfBoundsException here.
	    String reqPlayerId = this.args[0];
	    JSONObject reqJson = new JSONObject();
	    try
	    {
	    	reqJson.put("class", "SharedWebApi\\GameSession");
	    	reqJson.put("method", "getNickname");
	      	reqJson.put("playerId", reqPlayerId);
	      	reqJson.put("operator", "MarsSDK");
	    }
	    catch (JSONException ex)
	    {
	    	ex.printStackTrace();
	    }
	    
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
			
			// The code is compared as text, so a reply with code "00" is treated as a failure.
			if(code.equals("0"))
			{
				playerId = svrcb.getString("playerId");
				LoginMgr.Nickname = svrcb.getString("nickname");
				UjLog.LogInfo(" Get Nickname Success, Player ID : " + playerId + ", nickname : " + LoginMgr.Nickname );
				UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFinish"));
			}
			else
			{
				UjLog.LogInfo(" Get Nickname Fail, code = " + code);
				// For example, code "3" yields the LoadingNicknameFail resource text followed by
				// ":3".
				UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFail") + ":" + code);
			}

		}
		catch (JSONException e)
		{
			// A malformed reply is only logged; no toast is shown, so the user gets no feedback in
			// that case.
			UjLog.LogErr(GetNicknameRequest.class.getSimpleName(), e);
		}
	}
}

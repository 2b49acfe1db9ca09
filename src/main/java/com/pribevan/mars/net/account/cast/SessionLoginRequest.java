/*
 * Logs a player in with a stored session token through the web API and reads back the player id,
 * OS and login time. getRequestUrl signs a login call carrying the session from args[0] and
 * returns it as a signedRequest form parameter, and onComplete routes the response to
 * parseResponse. The reply value decides the path: 56 hands the whole entry to
 * ServerReplyHandler.handleAccountStatus, 49 is read as the login result, and anything else is
 * logged and dropped. Results stay in this object's fields and are not written to LoginMgr.
 */
package com.pribevan.mars.net.account.cast;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.WebApiRequest;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionLoginRequest extends WebApiRequest 
{
	public SessionLoginRequest(int mode)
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
		
        return requestSign + "." + encodedBody;
	}
	
	@Override
	public String getRequestUrl()
	{
	    // The session token is the first argument; an empty args array throws
	    // ArrayIndexOutOfBoundsException here.
	    String userSession = this.args[0];
	    JSONObject reqJson = new JSONObject();
	    try
	    {
	    	reqJson.put("class", "SharedWebApi\\GameSession");
	    	reqJson.put("method", "login");
	      	reqJson.put("cmd", 48);
	      	reqJson.put("session", userSession);
	      	reqJson.put("operator", "MarsSDK");
	    }
	    catch (JSONException ex)
	    {
	    	ex.printStackTrace();
	    }
	    
	    // The request carries the session token, so its content is not logged
	    UjLog.LogInfo("ReqData : login request (session hidden)");
	    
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
	
	/**
	 * These are filled by parseResponse from the most recent response; they keep their defaults if
	 * the reply was handed off or failed to parse.
	 */
	String reply = null;
	String code = null;
	String playerId = null;
	int os = 0;
	String loginCount = null;
	String creationTime = null;
	String loginTime = null;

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
	
			this.reply = svrcb.getString("reply");
			
			// reply must be a decimal integer string; a non-numeric value raises
			// NumberFormatException, which the JSONException handler below does not catch.
			int nRep = Integer.parseInt(this.reply);
			if(nRep == 56)
			{
				ServerReplyHandler.handleAccountStatus(svrcb);
				// Returning before code is read means a reply of 56 leaves code, playerId and the
				// other fields untouched.
				return;
			}
			if(nRep != 49)
			{
				UjLog.LogErr("Unexpected Cmd:" + Integer.toString(47));
				return;
			}
			this.code = svrcb.getString("code");
			
			if(this.code.equals("0"))
			{
				// This reply spells the key playerid in lower case, unlike the playerId key used
				// by the nickname and bind calls.
				playerId = svrcb.getString("playerid");
				loginTime = svrcb.getString("time");
				// getInt accepts a number or a numeric string; a missing or non-numeric os throws
				// and skips the success log.
				os = svrcb.getInt("os");
				UjLog.LogInfo(" Login by Session Success, Player ID : " + playerId + ", os = " + os + ", login time : " + loginTime);
			}
			else
			{
				UjLog.LogInfo(" Login by Session Fail");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}

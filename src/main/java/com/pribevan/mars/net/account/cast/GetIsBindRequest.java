/*
 * Asks the web API whether a player account is bound and records the answer on the LoginMgr
 * singleton. getRequestUrl builds a JSON call from the player id in args[0], signs it with
 * signBody and returns it as a single signedRequest form parameter. onComplete then passes the
 * response body to parseResponse, which reads the first SVRCB entry and, on code "0", writes
 * isBind and platform into LoginMgr for other code to read. Transport failures and bad status
 * codes are ignored here, so LoginMgr keeps its earlier values in those cases.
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

public class GetIsBindRequest extends WebApiRequest 
{
	public GetIsBindRequest(int mode)
	{
	    super(mode);
	}
	
	// Returns "<url-safe Base64 of HMAC-SHA256 signature>.<url-safe Base64 body>"
	public static String signBody(byte[] body, String appSecret)
	{
        String encodedBody = Base64Kit.Urlsafe_Encode(body);
        String requestSign = null;
        try {
			// The HMAC is taken over the Base64 text rather than the raw JSON bytes, so a verifier
			// must hash the part after the dot exactly as sent.
			requestSign = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", encodedBody, appSecret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        return requestSign + "." + encodedBody;
	}
	
	@Override
	public String getRequestUrl()
	{
	    // Callers must supply at least one argument; an empty args array throws
	    // ArrayIndexOutOfBoundsException here.
	    String reqPlayerId = this.args[0];
	    JSONObject reqJson = new JSONObject();
	    try
	    {
	    	reqJson.put("class", "SharedWebApi\\GameSession");
	    	reqJson.put("method", "getIsBind");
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
			// The expected shape is {"SVRCB":{"0":{...}}}; a missing level or key throws
			// JSONException, which is logged below and leaves values from any earlier parse in
			// place.
			JSONObject svrcb = new JSONObject(data).getJSONObject("SVRCB").getJSONObject("0");
	
			reply = svrcb.getString("reply");
			code = svrcb.getString("code");
			
			if(code.equals("0"))
			{
				playerId = svrcb.getString("playerId");
				LoginMgr.Instance().GetIsBindResult = svrcb.getString("isBind");
				// isBind is written before platform is read, so a success reply without platform
				// updates GetIsBindResult but leaves GetIsBindPlatform at its previous value.
				LoginMgr.Instance().GetIsBindPlatform = svrcb.getString("platform");
				UjLog.LogInfo(" Get Isbind Success, Player ID : " + playerId + ", isBind : " + LoginMgr.Instance().GetIsBindResult + ", Binded Platform : " + LoginMgr.Instance().GetIsBindPlatform );
			}
			else
			{
				UjLog.LogInfo(" Get Isbind Fail, code = " + code);
			}

		}
		catch (JSONException e)
		{
			UjLog.LogErr(GetIsBindRequest.class.getSimpleName(), e);
		}
	}
}

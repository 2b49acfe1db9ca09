/*
 * Asks the mail agent to send a verification code to an address and feeds the result into the
 * MailVerify singleton. getRequestUrl builds the command from the address in args[0], the current
 * login session and the SDK language, then wraps it with buildRequest. onComplete reads the
 * status, updates MailVerify's prefix, timers and lock state, and then reports the status to it.
 */
package com.pribevan.mars.net.marsagent.cast.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.AgentRequest;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMailVerifyCode extends AgentRequest
{
  // the server command; cmd itself holds the protocol id (81) that the agent sets
  static final int SERVER_CMD = 121;

  public RequestMailVerifyCode(int mode)
  {
    super(mode);
    this.subCmd = 1211;
  }

  @Override
  public String getRequestUrl()
  {
	String mail = this.args[0];
    JSONObject req = new JSONObject();
    try
    {
      req.put("cmd", SERVER_CMD);
      // The session is read when the request is built, so it reflects whatever LoginMgr holds at
      // that moment.
      req.put("session", LoginMgr.Instance().GetLoginSession());
      req.put("action", 1);
      req.put("mail", mail);
      req.put("language_code",UjTools.GetSDKLanguage());
    }
    catch (JSONException e)
    {
      UjLog.LogErr(RequestMailVerifyCode.class.getSimpleName(), e);
    }
    return buildRequest(req);
  }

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
    int nStatus = 0;
    try
    {
      // status and the numeric fields arrive as strings parsed with Integer.parseInt; a
      // non-numeric value throws NumberFormatException, which is not caught here.
      nStatus = Integer.parseInt(this.response.getString("status"));
      if(nStatus == 0)
      {
        int expiredTime = Integer.parseInt(this.response.getString("verifyCodeExpiryTime"));
        String prefix = this.response.getString("prefix");        
        MailVerify.Instance().SetVerifyPrefix(prefix);
        // The prefix is stored both on the instance and in the static cache.
        MailVerify.SetPrefixCache(prefix);
        MailVerify.Instance().SetVerifyCodeResendTime();
        MailVerify.Instance().SetVerifyCodeExpiryTime(expiredTime);
      }
      else if(nStatus == 4)
      {
    	  int lockDay = Integer.parseInt(this.response.getString("dailyLock"));
          int lockType = Integer.parseInt(this.response.getString("lockForever"));
          MailVerify.Instance().SetDailyLockStatus(lockDay);
          MailVerify.Instance().SetAccountVerifyLockStatus(lockType);
          // Every non-zero status sets the expiry to 0; only status 0 uses verifyCodeExpiryTime,
          // so for example "300" becomes 300.
          MailVerify.Instance().SetVerifyCodeExpiryTime(0);
      }
      else
      {
          MailVerify.Instance().SetVerifyCodeExpiryTime(0);
      }

      // This line is reached only if parsing succeeded; a JSONException skips it, so MailVerify
      // gets no result for a malformed reply.
      MailVerify.Instance().SendRequestVerifyCodeResult(nStatus);
    }
    catch (JSONException e)
    {
      UjLog.LogErr(RequestMailVerifyCode.class.getSimpleName(), e);
    }
  }
}

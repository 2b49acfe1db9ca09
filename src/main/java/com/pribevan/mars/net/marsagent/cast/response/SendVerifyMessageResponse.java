/*
 * Requests a verification text message (command 109, action 2) for a telephone number and applies
 * the reply's status to TelephoneLoginPlatform. It then forwards the status and platform code to
 * the host as message "11". Status 0 stores the expiry and message count and resets the failure
 * counter. Statuses 4, 5, 8 and 9 set a count or show a toast, and other statuses are only
 * forwarded.
 */
package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyMessageResponse extends NetCommand
{

	public SendVerifyMessageResponse(int mode)
	{
		super(mode);

		commandId = 109;
		replyCode = 110;
	}
	public void handleVerifyMessageResult()
	{
		try
		{
			String platformCode = "";
			// platformCode is optional. It annotates only the status-5 toast, and it is forwarded
			// even when empty.
			if (response.has("platformCode"))
			{
				platformCode = response.getString("platformCode");
			}
			int status = Integer.parseInt(response.getString("status"));
			switch (status)
			{
				case 0:
				{
					// The reply's expiry is a relative number of seconds and is turned into an
					// absolute time; for example, now 1000 plus 300 gives 1300.
					long expiry = UjTools.GetSystemSeconds() + Long.parseLong(response.getString("expiry"));
					int messageCount = Integer.parseInt(response.getString("messageCount"));
					TelephoneLoginPlatform.Instance().SetVerifyCodeExpiry(expiry);
					TelephoneLoginPlatform.Instance().SetMessageCount(messageCount);
					TelephoneLoginPlatform.Instance().SetVerifyMessageFailedCount(0);
				}
				break;
				case 4:
				{
					// Status 4 sets the message count to 20 instead of reading it from the reply.
					TelephoneLoginPlatform.Instance().SetMessageCount(20);
				}
				break;
				case 5:
				{
					String display = "";
					if (!platformCode.isEmpty())
					{
						// For example, platformCode "E1" makes the toast end in "(E1)".
						display = "("+platformCode+")";
					}
					UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt")+display);
				}
				break;
				case 9:
				{
					UjTools.SafeToast(UjTools.GetStringResource("account_is_rest"));
				}
				break;
				case 8:
				{
					UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
				}
				break;
				default:
					break;
			}
			MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT,
											new String[] { "" + status, platformCode });
		}
		catch (JSONException e)
		{
			UjLog.LogErr(SendVerifyMessageResponse.class.getSimpleName(), e);
		}
	}
	@Override
	public void handleResponse()
	{
		handleVerifyMessageResult();
	}
	
	@Override
	public String buildRequest()
	{
		// params order is session, verification code, then telephone number; the request also
		// carries the SDK language code.
		String session = params[0];
		String verifyCode = params[1];
		String telephoneNumber = params[2];
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("cmd", commandId);
			jsonObj.put("session", session);
			jsonObj.put("action", 2);
			jsonObj.put("verifyCode", verifyCode);
			jsonObj.put("telephoneNumber", telephoneNumber);
			jsonObj.put("language_code", UjTools.GetSDKLanguage());
		}
		catch (JSONException e)
		{
			UjLog.LogErr(SendVerifyMessageResponse.class.getSimpleName(), e);
		}
		return send(jsonObj);
	}

	@Override
	public void onFailure(String msg)
	{
		
	}

	@Override
	public void onError(String msg, int statusCode)
	{
		
	}
}

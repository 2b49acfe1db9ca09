/*
 * Sends a password change (command 70) carrying the current login session, the new password and
 * its confirmation, then applies the reply. A non-zero status is passed to ServerReplyHandler. A
 * zero status updates the stored password version, clears the one-click password, and notifies the
 * host and the login UI.
 */
package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordResponse extends NetCommand
{
	public ModifyPasswordResponse(int mode)
	{
		super(mode);

		commandId = 70;
		replyCode = 71;
	}
	public void handlePasswordModifyResult()
	{

		try
		{
			// status arrives as a string and is parsed to an int; 0 means success.
			int status = Integer.parseInt(response.getString("status"));
			if (status != 0)
			{
				ServerReplyHandler.handleAccountStatus(response);
			}
			else
			{

				if (response.has("password"))
				{
					UjLog.LogInfo("new Password set");
					UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
				}
				if (response.has("pwd_version"))
				{
					LoginMgr.Instance().SetPasswordVersion(response.getString("pwd_version"));
					// Both the current and sys copies get the new version, so they stay equal.
					LoginMgr.Instance().SetSysPasswordVersion(response.getString("pwd_version"));
				}

				// The one-click password is cleared after every successful change, whether or not
				// the reply carried a password.
				LoginMgr.Instance().SetOneClickPassword("");
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS,
												new String[] { Integer.toString(status), response.optString("password") });
				// In the login UI, ShowSuccessFrame off returns to step 0. When it is on, it flags
				// a screenshot and shows view 110 with the returned password, or "" if the reply
				// has none.
				if (LoginMgr.Instance().IsLoginUI())
				{
					if (!LoginMgr.ShowSuccessFrame)
					{
						ViewManager.Instance().ChangeStep(0, null);
					}
					else
					{
						LoginMgr.DoScreenshot = true;
						ViewManager.Instance().ShowViewWithData(110,
															 new Object[] { response.optString("password") });
					}
				}
			}
		}
		catch (JSONException e)
		{
			UjLog.LogErr(ModifyPasswordResponse.class.getSimpleName(), e);
		}
	}
	@Override
	public void handleResponse()
	{
		handlePasswordModifyResult();
	}

	@Override
	public String buildRequest()
	{
		// params must hold the new password and then its confirmation; both are sent as given,
		// with no matching check here.
		String password = params[0];
		String confirmPassword = params[1];
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("cmd", commandId);
			jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
			jsonObj.put("password", password);
			jsonObj.put("confirmPassword", confirmPassword);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(ModifyPasswordResponse.class.getSimpleName(), e);
		}
		return send(jsonObj);
	}

	/**
	 * Failure and error change no state here.
	 */
	@Override
	public void onFailure(String msg)
	{
		
	}
	@Override
	public void onError(String msg, int statusCode)
	{
		
	}
}

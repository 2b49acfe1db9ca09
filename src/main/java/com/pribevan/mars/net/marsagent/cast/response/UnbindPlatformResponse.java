/*
 * Sends an unbind request (command 38) whose data field joins two params with a comma. On a zero
 * status it clears the cached profile of the unbound platform, replaces both bound-platform lists
 * with the reply's, notifies the host, and moves the login UI to step 1. A non-zero status is
 * passed to ServerReplyHandler instead.
 */
package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.net.marsagent.ServerReplyHandler;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindPlatformResponse extends NetCommand
{
	public UnbindPlatformResponse(int mode)
	{
		super(mode);

		commandId = 38;
		replyCode = 39;
	}

	/**
	 * Blanks both the current and Sys copies of the platform's cached name, id and photo. Facebook
	 * also wipes its prefs and logs out. Types other than 1, 3 and 6 change nothing.
	 */
	private void clearPlatformAccount(int platformType)
	{
		switch (platformType)
		{
			// Facebook
			case 1:
			{
				FacebookPlatform.SetFacebookDisplayName("");
				FacebookPlatform.SetSysFacebookDisplayName("");
				FacebookPlatform.SetFacebookUID("");
				FacebookPlatform.SetSysFacebookUID("");
				FacebookPlatform.SetFacebookPhotoUri("");
				FacebookPlatform.SetSysFacebookPhotoUri("");

				FacebookPrefs.getInstance().removeAll();
				FacebookPlatform.LogOut();
			}
			break;
			// Google
			case 3:
			{
				GooglePlatform.SetGoogleAccountDisplayName("");
				GooglePlatform.SetSysGoogleAccountDisplayName("");
				GooglePlatform.SetGoogleAccountEmail("");
				GooglePlatform.SetSysGoogleAccountEmail("");
				GooglePlatform.SetGoogleAccountUID("");
				GooglePlatform.SetSysGoogleAccountUID("");
				GooglePlatform.SetGoogleAccountPhotoUri("");
				GooglePlatform.SetSysGoogleAccountPhotoUri("");
				GooglePlatform.SetGoogleAccountType("");
				GooglePlatform.SetSysGoogleAccountType("");
			}
			break;
			// Twitter
			case 6:
			{
				TwitterPlatform.SetTwitterAccountUID("");
				TwitterPlatform.SetSysTwitterAccountUID("");
				TwitterPlatform.SetTwitterAccountDisplayName("");
				TwitterPlatform.SetSysTwitterAccountDisplayName("");
				TwitterPlatform.SetTwitterAccountPhotoURL("");
				TwitterPlatform.SetSysTwitterAccountPhotoURL("");
			}
			default:
				break;
		}
	}

	public void handleUnbindResult()
	{
		try
		{
			int status = Integer.parseInt(response.getString("status"));
			if (status == 0)
			{
				// Reply ids "0" and "1" are compared with the logged-in ids only for logging; a
				// mismatch does not stop the unbind.
				if (!LoginMgr.Instance().GetAccountID().equals(response.getString("0")))
				{
					UjLog.LogErr("AccountId not match");
				}
				if (!LoginMgr.Instance().GetPlayerID().equals(response.getString("1")))
				{
					UjLog.LogErr("PlayerId not match");
				}

				UjTools.SafeToast(UjTools.GetStringResource("UnBindSuccess"));
				// Key "2" is the unbound platform type; for example, 3 clears the Google fields.
				int platformType = response.getInt("2");
				clearPlatformAccount(platformType);
				// Key "3" is only used in the log line at the end.
				int needRestart = response.getInt("3");
				JSONObject profileList;
				// Key "5" carries the remaining bound-platform list as a JSON string; when it is
				// absent, both lists become empty.
				if (!response.has("5"))
				{
					profileList = new JSONObject();
				}
				else
				{
					profileList = new JSONObject(response.getString("5"));
				}

				LoginMgr.Instance().SetBindPlatformList(profileList);
				LoginMgr.Instance().SetSysBindPlatformList(profileList);
				// The host gets the player id and the platform type as a string.
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_UNBIND_SUCCESS,
												new String[] { LoginMgr.Instance().GetPlayerID(), Integer.toString(platformType) });
				if (LoginMgr.Instance().IsLoginUI())
				{
					ViewManager.Instance().ChangeStep(1, null);
				}

				UjLog.LogInfo("Platform " + platformType + " Is Bind, need restart? " + needRestart);
			}
			else
			{
				ServerReplyHandler.handleAccountStatus(response);
			}
		}
		catch (JSONException e)
		{
			UjLog.LogErr(UnbindPlatformResponse.class.getSimpleName(), e);
		}

	}
	@Override
	public void handleResponse()
	{
		handleUnbindResult();
	}

	@Override
	public String buildRequest()
	{
		// The two params are joined as "a,b" in the data field; for example, "1" and "0" send
		// "1,0".
		String unbindAPI = params[0];
		String unbindSystemAccount = params[1];
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("cmd", commandId);
			jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
			jsonObj.put("data", unbindAPI + "," + unbindSystemAccount);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(UnbindPlatformResponse.class.getSimpleName(), e);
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

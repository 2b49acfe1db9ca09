/*
 * Interprets error replies from the server. handleReply handles only reply id 56, mapping its
 * numeric error code to a toast and a log entry; some codes also change the login state, request a
 * re-login or show a dialog. handleAccountStatus does the same for account and binding status
 * codes, with a second level of platform error codes under one status. Most paths in both methods
 * end by sending MarsPlatform.MARS_PLATFORM_MSG_ERROR on target "1", but a few branches return
 * early and send something else or nothing. Numeric fields are read as strings and parsed to int.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server Reply Handler.
 */
public class ServerReplyHandler {

	/**
	 * Handle reply.
	 *
	 * @param reply response
	 */
	public static void handleReply(JSONObject reply){
		try {
			// The id arrives as a string. Anything other than 56 is only logged at info level, and
			// no message is sent for it.
			int replyId = Integer.parseInt(reply.getString("reply"));
			// 56: server error reply
			if(replyId == 56)
			{
				// Field "0" is read twice: once parsed as the error code and once kept verbatim as
				// errMsg. So errMsg holds the code text; for example, "32" gives errId 32 and
				// errMsg "32".
				int errId = Integer.parseInt(reply.getString("0"));
				String errMsg = reply.getString("0");
				if(errId == 21)
				{
					// Codes 21 and 28 also read field "1". If that field is absent, getString
					// throws JSONException, the catch prints it, and the trailing error message is
					// never sent.
					String tb = reply.getString("1");//execute the tag when Table form error.
					UjLog.LogErr("Server表格錯誤 : " + tb);
				}
				else if(errId == 23)
				{
					UjTools.SafeToast(UjTools.GetStringResource("PlayerIdInvalid"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdInvalid"));
				}
				else if(errId == 24)
				{
					UjTools.SafeToast(UjTools.GetStringResource("PlayerIdFormError"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdFormError"));
				}
				else if(errId == 22)
				{
					UjTools.SafeToast(UjTools.GetStringResource("PlayerIdNotFound"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdNotFound"));
				}
				else if(errId == 12)
				{
					UjTools.SafeToast(UjTools.GetStringResource("SessionTimeOut"));
					UjLog.LogErr(UjTools.GetStringResource("SessionTimeOut"));
				}
				else if(errId == 20)
				{
					UjTools.SafeToast(UjTools.GetStringResource("ServerInMaintain"));
					UjLog.LogErr(UjTools.GetStringResource("ServerInMaintain"));
				}
				else if(errId == 28)
				{
					String tb = reply.getString("1"); //execute the tag when REDIS_AUTH_ERROR.
					UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError"));
					UjLog.LogErr(UjTools.GetStringResource("RedisAuthError") + " : " + tb);
				}
				else if(errId == 30)
				{
					UjTools.SafeToast(UjTools.GetStringResource("VersionNotMatch"));
					UjLog.LogErr(UjTools.GetStringResource("VersionNotMatch"));
				}
				else if(errId == 17)
				{
					UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
					UjLog.LogErr(UjTools.GetStringResource("IllegalSession"));
					// The state is already DUPLICATE when the re-login request goes out with "17"
					// as its payload. The generic error message at the end is still sent
					// afterwards.
					LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DUPLICATE;

					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(17)});
				}
				else if(errId == 19)
				{
					UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
					UjLog.LogErr(UjTools.GetStringResource("IllegalPasskey"));
					// Same pattern as code 17, but the state becomes DIRTY and the payload is
					// "19".
					LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DIRTY;

					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(19)});
				}
				else if(errId == 10)
				{
					// Codes 10 and 25 append errMsg to the resource text, and here errMsg is
					// simply the code text.
					UjTools.SafeToast(UjTools.GetStringResource("LoginFail") + ":" + errMsg);
					UjLog.LogErr(UjTools.GetStringResource("LoginFail") + ":" + errMsg);
				}
				else if(errId == 32)
				{
					UjTools.SafeToast(UjTools.GetStringResource("PasswordVersionErr"));
					UjLog.LogErr(UjTools.GetStringResource("PasswordVersionErr"));

					//if login ui
					// dialog for password had been modified message
					if(LoginMgr.Instance().IsLoginUI())
					{
						// The listener receives errMsg, which for this branch is the text "32".
						PasswordVersionListener confirmListener = new PasswordVersionListener(errMsg);
						String title = UjTools.GetStringResource("PasswordVersionErr");
						UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", title, confirmListener).show();
					}
					else
					{
						//if game ui
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{errMsg});
					}
					// Code 32 returns here, making it the only server error code that never sends
					// the generic MARS_PLATFORM_MSG_ERROR below.
					return;
				}
				else if(errId == 25)
				{
					UjTools.SafeToast(UjTools.GetStringResource("VoiceSystemAlertTitle") + ":" + errMsg);
					UjLog.LogErr(UjTools.GetStringResource("VoiceSystemAlertTitle") + ":" + errMsg);
				}
				else if(errId == 29)
				{
					UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
					UjLog.LogErr(UjTools.GetStringResource("MailAPI_AccountLock"));
					// Unlike codes 17 and 19, code 29 requests a re-login without touching
					// CurrentLoginState, and it still falls through to the generic error message.
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(29)});
				}
				else
				{
					// Unknown codes are appended to the resource text; for example, errId 99 shows
					// that text followed by "99".
					UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + Integer.toString(errId));
					UjLog.LogErr(UjTools.GetStringResource("UnResolvedError") + Integer.toString(errId));
				}
				// Every code except 32 ends here, sending errMsg (the raw code text) as the only
				// payload element.
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{errMsg});
			}
			else
				UjLog.LogInfo("reply id : " + Integer.toString(replyId) + " is Run in error handler... NG!!");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle account status errors.
	 *
	 * @param reply response
	 */
	public static void handleAccountStatus(JSONObject reply){
		try {
			// A missing or non-numeric status throws. The broad catch at the end prints the
			// exception, and no message is sent.
			int status = Integer.parseInt(reply.getString("status"));
			// Zero means success and returns before any toast or message.
			if(status == 0)
			{
				// success: nothing to report
				return;
			}
			else if(status == MarsNetworkAgent.STATUS_INPUT_PARAMS_ERROR)
			{
				UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountIdFormError"));
			}
			else if(status == MarsNetworkAgent.STATUS_PARAM_COUNT_ERROR)
			{
				UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountIdCountError"));
			}
			else if(status == MarsNetworkAgent.STATUS_GET_ACCOUNT_ID_FAIL)
			{
				UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountIdInvalid"));
			}
			else if(status == MarsNetworkAgent.STATUS_GET_PLATFORM_MGR_EXCEPTION)
			{
				UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + Integer.toString(status) + ")");

				// This status carries a second code in platformErrorCode, and that code chooses
				// the toast. A reply without the field throws, and the catch absorbs it.
				int platformErrorCode = Integer.parseInt(reply.getString("platformErrorCode"));
				if(platformErrorCode == MarsNetworkAgent.STATUS_GET_PASSWORD_ENTITY_FAIL)
				{
					UjLog.LogErr("STATUS_GET_PASSWORD_ENTITY_FAIL (code = " + Integer.toString(platformErrorCode) + ")");

					// Each recognised platform code sends a two-element payload (status and
					// platform code), not the one-element payload used at the end of the method.
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
					UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
				}
				else if(platformErrorCode == MarsNetworkAgent.STATUS_CHECK_PASSWORD_FAIL)
				{
					UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = " + Integer.toString(platformErrorCode) + ")");

					UjTools.SafeToast(UjTools.GetStringResource("AccountPasswordError"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});

				}
				else if(platformErrorCode == MarsNetworkAgent.STATUS_BLOCKED_TEMPORARILY)
				{
					UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = " + Integer.toString(platformErrorCode) + ")");

					// The has check stops getString from throwing when the field is absent. The
					// count shown is unlockTimeLeft / 60 + 1 in integer arithmetic: 125 gives 3,
					// 60 gives 2 and 0 gives 1.
					if(reply.has("unlockTimeLeft")
					&& reply.getString("unlockTimeLeft") != null)
						UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked_FrontString") + " " + (reply.getInt("unlockTimeLeft") / 60 + 1) + " " + UjTools.GetStringResource("AccountBlocked_BackString"));
					else
						UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});

				}
				else if(platformErrorCode == MarsNetworkAgent.STATUS_PARAM_ERROR)
				{
					UjLog.LogErr("STATUS_PARAM_ERROR (code = " + Integer.toString(platformErrorCode) + ")");

					UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});

				}
				else if(platformErrorCode == MarsNetworkAgent.STATUS_AUTH_FAIL)
				{
					UjLog.LogErr("STATUS_AUTH_FAIL (code = " + Integer.toString(platformErrorCode) + ")");

					UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});

				}
				else if(platformErrorCode == MarsNetworkAgent.STATUS_ACCOUNT_IS_LOCKED)
				{
					UjLog.LogErr("STATUS_ACCOUNT_IS_LOCKED (code = " + Integer.toString(platformErrorCode) + ")");

					UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});

				}
				else if(platformErrorCode == MarsNetworkAgent.STATUS_ACCOUNT_IS_RESET)
				{
					UjLog.LogErr("STATUS_ACCOUNT_IS_RESET (code = " + Integer.toString(platformErrorCode) + ")");

					UjTools.SafeToast(UjTools.GetStringResource("account_is_rest"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});

				}
				else if(platformErrorCode == MarsNetworkAgent.STATUS_FACEBOOK_NOT_AUTH)
				{
					UjLog.LogErr("STATUS_FACEBOOK_NOT_AUTH (code = " + Integer.toString(platformErrorCode) + ")");

					UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});

					// The Facebook logout runs only when platformId is present and equals 1 or 16;
					// any other id skips it. The has check keeps getInt from throwing on a missing
					// field.
					if(reply.has("platformId"))
					{
						int platformId = reply.getInt("platformId");
						if( platformId == 1 ||
							platformId == 16 )
						{
							FacebookPlatform.LogOut();
						}
					}

				}
				else
				{
					// An unrecognised platform code is only logged, with no toast and no platform
					// message.
					UjLog.LogErr("STATUS_UNDEFINED_ERROR (code = " + Integer.toString(platformErrorCode) + ")");
				}
				// Returning here stops the whole platform branch from also sending the one-element
				// error message at the end.
				return;
			}
			else if(status == MarsNetworkAgent.STATUS_PASSWORD_FORMAT_INVALID)
			{
				UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			}
			else if(status == MarsNetworkAgent.STATUS_PASSWORD_NOT_MATCH)
			{
				UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("PasswordNotMatch"));
			}
			else if(status == MarsNetworkAgent.STATUS_PASSWORD_IS_EMPTY)
			{
				UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("PasswordIsEmpty"));
			}
			else if(status == MarsNetworkAgent.STATUS_PLAYER_ID_NOT_EXISTS)
			{
				UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
			}
			else if(status == MarsNetworkAgent.STATUS_INPUT_BIND_PARAMS_ERROR)
			{
				UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
			}
			else if (status == MarsNetworkAgent.STATUS_PARAM_BIND_COUNT_ERROR)
			{
				UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
			}
			else if(status == MarsNetworkAgent.STATUS_ALREADY_BIND)
			{
				UjLog.LogErr("STATUS_ALREADY_BIND (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AlreadyBind"));
			}
			else if(status == MarsNetworkAgent.STATUS_ALREADY_BIND_OTHER)
			{
				UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOther"));
			}
			else if(status == MarsNetworkAgent.STATUS_UNKNOWN_BIND_OPTION)
			{
				UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = " + Integer.toString(status) + ")");
				// The three bind-failure statuses share one resource and append the numeric status
				// to tell them apart.
				UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + Integer.toString(status));
			}
			else if(status == MarsNetworkAgent.STATUS_CREATE_PLAYER_ENTITY_FAIL)
			{
				UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + Integer.toString(status));
			}
			else if(status == MarsNetworkAgent.STATUS_EXECUTE_FUNCTION_FAIL)
			{
				UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + Integer.toString(status));
			}
			else if(status == MarsNetworkAgent.STATUS_GET_UNKNOWN_EXCEPTION)
			{
				UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("UnknowError"));
			}
			else if(status == MarsNetworkAgent.STATUS_UNBIND_ACCOUNT_NOT_MATCH)
			{
				UjLog.LogErr("STATUS_UNBIND_ACCOUNT_NOT_MATCH (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("UnbindAccountNotMatch"));
			}
			else if(status == MarsNetworkAgent.STATUS_UNBIND_UID_NOT_MATCH)
			{
				UjLog.LogErr("STATUS_UNBIND_UID_NOT_MATCH (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("UnbindUIdNotMatch"));
			}
			else if(status == MarsNetworkAgent.STATUS_NOT_BIND)
			{
				UjLog.LogErr("STATUS_NOT_BIND (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("UnbindAccountNotBind"));
			}
			else if(status == MarsNetworkAgent.STATUS_BIND_ACCOUNT_ALREADY_BIND_OTHER_SNS)
			{
				UjLog.LogErr("STATUS_ACCOUNT_ALREADY_BIND_OTHER_SNS (code = " + Integer.toString(status) + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOtherSNS"));
			}

			// Every nonzero status that reaches this point sends its code as the only payload.
			// That includes statuses matched by no branch, which get no toast or log.
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status)});

		} catch (Exception e) {
			// Catching Exception covers both JSONException and the NumberFormatException from
			// parsing above; in either case nothing more is sent.
			e.printStackTrace();
		}

	}

}

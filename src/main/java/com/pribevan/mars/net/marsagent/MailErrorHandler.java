/*
 * Turns a mail API result code into user feedback and a platform message. A success code is
 * forwarded at once through MarsMain.SendMessage on target "9". Any other code picks a message,
 * shows a toast, logs it and forwards the code with that message on the same target. Codes are
 * compared as strings against the MailErrorCode constants in a fixed order, and a final fallback
 * catches codes that match none of them.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;

/**
 * Mail Error Handler.
 */
public class MailErrorHandler {

	/**
	 * Each branch only sets errorMsg and shows a toast, so the shared log and error message at the
	 * end run once for every non-success code. A null error throws on the first equals call; the
	 * catch prints it and nothing is sent.
	 */
	public static void handle(String sender, String error) {

		try {
			// Left unassigned because every branch that does not return assigns it before the
			// shared log line.
			String errorMsg;
			if(error.equals(MailErrorCode.SUCCESS))
			{
				// Success carries only sender and code and returns early, so it is neither logged
				// nor reported as an error.
				MarsMain.Instance().SendMessage("9", MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_SUCCESS, new String[]{sender, error});
				return;
			}
			else if(error.equals(MailErrorCode.OVER_TIME))
			{
				//The request timeout
				errorMsg = UjTools.GetStringResource("MailAPI_OverTime");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.UNRESOLVED_DB_ERROR))
			{
				//Unresolved DB error
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + error);
				// Codes without a dedicated resource show the generic unresolved text plus the raw
				// code in the toast. errorMsg instead gets fixed literal text, which is only
				// logged and forwarded, never shown.
				errorMsg = "Acme平台DB錯誤";
			}
			else if(error.equals(MailErrorCode.NOT_ALLOW_IP))
			{
				//Not alow IP
				errorMsg = UjTools.GetStringResource("MailAPI_NotAllowIP");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.VERIFY_CODE_ERROR))
			{
				//Verify code error
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + error);
				errorMsg = "驗證碼錯誤";
			}
			else if(error.equals(MailErrorCode.GAME_CODE_ERROR))
			{
				//Game code error
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + error);
				errorMsg = "遊戲編碼錯誤";
			}
			else if(error.equals(MailErrorCode.NO_SUCH_CHANNEL))
			{
				//No such channel
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + error);
				errorMsg = "無此登入管道";
			}
			else if(error.equals(MailErrorCode.WRONG_ACCOUNT_FORMAT))
			{
				//Wrong account format
				errorMsg = UjTools.GetStringResource("MailAPI_WrongAccountFormat");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.ACCOUNT_NOT_EXIST))
			{
				//Account not exist
				errorMsg = UjTools.GetStringResource("MailAPI_AccountNotExist");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.WRONG_PASSWORD))
			{
				//Wrong password
				errorMsg = UjTools.GetStringResource("MailAPI_WrongPassword");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.ACCOUNT_LOCK))
			{
				//Account lock
				errorMsg = UjTools.GetStringResource("MailAPI_AccountLock");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.LOGIN_CHANNEL_ERROR))
			{
				//Login channel error
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + error);
				errorMsg = "登入管道錯誤";
			}
			else if(error.equals(MailErrorCode.WRONG_PASSWORD_FORMAT))
			{
				//Wrong password format
				errorMsg = UjTools.GetStringResource("MailAPI_WrongPasswordFormat");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.ACCOUNT_EXIST))
			{
				//Account exist
				errorMsg = UjTools.GetStringResource("MailAPI_AccountExist");
				UjTools.SafeToast(errorMsg);
			}
			else if(error.equals(MailErrorCode.SEND_MAIL_FAIL))
			{
				//Send mail fail
				errorMsg = UjTools.GetStringResource("MailAPI_SendMailFail");
				UjTools.SafeToast(errorMsg);
			}
			else
			{
				//Un resolved error
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + error);
				// Any code not matched above lands here, so unknown codes still reach the log and
				// the error message.
				errorMsg = "待解析的錯誤碼";
			}

			UjLog.LogErr("["+sender+"] " + errorMsg + "(code:" + error + ")");
			// The error payload has three elements (sender, raw code and message), one more than
			// the success payload.
			MarsMain.Instance().SendMessage("9", MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_ERROR, new String[]{sender, error, errorMsg});

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}

/*
 * Keeps the client-side state of email binding: failure counts, lock flags, countdown deadlines
 * and the bound flag, held in one lazily created instance. Requests go to the server through
 * AgentMessenger (send code, do bind, fetch status). Replies come back through
 * SendRequestVerifyCodeResult, SendRequestBindResult and UpdateStatusData, which update the
 * fields, notify the static Callback, show toasts and forward results via sendMessage. Deadlines
 * are stored as absolute seconds and read back as remaining seconds clamped at zero. Reading the
 * verify-code expiry has a side effect: once the deadline has passed while a code was awaited and
 * not bound, it counts a bind failure.
 */
package com.pribevan.mars.mail;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;
import com.pribevan.mars.view.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 便箋信認證
 */
public class MailVerify implements MailVerifyListener
{
	private static MailVerify instance = null;

	/**
	 * Static listener shared by every caller; each use checks it for null, so leaving it unset
	 * just skips the notifications.
	 */
	public static MailVerifyCallback Callback = null;

	/**
	 * Failures of the current cycle; GetBindCodeRemainingCount subtracts it from
	 * MAX_BIND_CODE_COUNT.
	 */
	private int    bindFailCount        = 0;
	/**
	 * Running total, incremented alongside bindFailCount on expiry but replaced only by
	 * ResetStatus or a server value.
	 */
	private int    bindFailHistory      = 0;
	/**
	 * Absolute second at which the bind-failure wait ends; GetBindFailTime reports what remains.
	 */
	private long   bindFailTime         = 0;
	private boolean bound                = false;
	/**
	 * Absolute deadline in seconds; zero or a past value means no usable code.
	 */
	private long   verifyCodeExpiryTime = 0;
	private String bindMail;
	private long   verifyCodeResendTime = 0; // 重新傳送驗證碼的時間

	public static MailVerify Instance()
	{
		if (instance == null)
			instance = new MailVerify();
		return instance;
	}

	/**
	 * Set when a status request goes out and cleared in SendMailVerifyStatus, so IsWaitingStatus
	 * tells whether a reply is pending.
	 */
	private boolean waitingStatus    = false;
	/**
	 * True after the server accepted a code send (result 0); it guards the one-time failure count
	 * in GetVerifyCodeExpiryTime.
	 */
	private boolean waitToVerify     = false;
	private boolean dailyLocked      = false;
	private boolean accountVerifyLock      = false;
	private String  verifyPrefix;

	protected void sendMessage(String aMsgId, String[] aData)
	{
		// Forwards every result with the fixed first argument "14" plus the caller's message id
		// and string array.
		MarsMain.Instance().SendMessage("14", aMsgId, aData);
	}

	public void SetVerifyPrefix(String aPrefix)
	{
		verifyPrefix = aPrefix;
	}
	public String GetVerifyPrefix()
	{
		return verifyPrefix;
	}

	public int GetBindCodeRemainingCount()
	{
		// Clamped at zero: with a maximum of 5 and bindFailCount 7 the result is 0 rather than -2.
		return Math.max(MailVerifyDefine.MAX_BIND_CODE_COUNT - bindFailCount, 0);
	}

	public void SetVerifyCodeExpiryTime(int aSec)
	{
		// Stores an absolute deadline, e.g. 300 at system second 1000 gives 1300; passing 0 makes
		// the code expire at once.
		verifyCodeExpiryTime = aSec + UjTools.GetSystemSeconds();
	}
	public void SetVerifyCodeResendTime()
	{
		verifyCodeResendTime = MarsDefine.MAIL_VERIFYCODE_RESEND_TIME + UjTools.GetSystemSeconds();
	}

	public long GetVerifyCodeExpiryTime()
	{
		long ret = 0;
		// Remaining seconds; a deadline of 1300 read at second 1250 returns 50.
		long t = verifyCodeExpiryTime - UjTools.GetSystemSeconds();

		if (t <= 0)
		{
			ret = 0;

			// The failure is counted once per awaited code, because waitToVerify is cleared right
			// after, so later reads past expiry add nothing. A bound account clears the wait
			// without counting.
			if (waitToVerify)
			{
				if (!bound)
				{
					bindFailCount += 1;
					bindFailHistory += 1;
				}
				waitToVerify = false;
			}
		}
		else
			ret = t;

		return ret;
	}
	/**
	 * 取得重新傳送驗證碼剩餘時間
	 */
	public int GetVerifyCodeResendTime()
	{
		int ret;
		long t = verifyCodeResendTime - UjTools.GetSystemSeconds();

		// Zero once the resend deadline has passed or was never set.
		if (t <= 0)
			ret = 0;
		else
			ret = (int)t;

		return ret;
	}
	public boolean IsWaitToVerify()
	{
		return waitToVerify;
	}

	public void SetIsWaitToVerify(boolean aWait)
	{
		waitToVerify = aWait;
	}

	public void SetBindFailCount(int aCount)
	{
		bindFailCount = aCount;
	}
	public int GetBindFailCount()
	{
		return bindFailCount;
	}

	public void SetBindFailHistory(int aCount)
	{
		bindFailHistory = aCount;
	}
	public int GetBindFailHistory()
	{
		return bindFailHistory;
	}

	public void SetBindFailTime(int aSeconds)
	{
		bindFailTime = aSeconds + UjTools.GetSystemSeconds();
	}
	public long GetBindFailTime()
	{
		long ret;
		long t = bindFailTime - UjTools.GetSystemSeconds();

		if (t <= 0)
			ret = 0;
		else
			ret = t;

		return ret;
	}

	/**
	 * Also saved in LocalStorage. GetBindStatus reads that cache while IsBind reads the field, and
	 * ResetStatus clears only the field.
	 */
	public void SetBindStatus(boolean aBound)
	{
		LocalStorage.Instance().SetBoolean("MailVerifyStatus", aBound);
		bound = aBound;
	}
	public boolean GetBindStatus()
	{
		return LocalStorage.Instance().GetBoolean("MailVerifyStatus", false);
	}
	public boolean IsBind()
	{
		return bound;
	}

	public void SetBindMail(String aMail)
	{
		bindMail = aMail;
	}
	public String GetBindMail()
	{
		return bindMail;
	}

	public static void SetEmailAddressCache(String aInfo)
	{
		LocalStorage.Instance().SetString("Verify_Email_Address", aInfo);
	}
	public static String GetEmailAddressCache()
	{
		String ret = "";

		// Returns "" when the key was never saved.
		if (LocalStorage.Instance().HasKey("Verify_Email_Address"))
			ret = LocalStorage.Instance().GetString("Verify_Email_Address","");

		return ret;
	}

	public static void SetPrefixCache(String aInfo)
	{
		LocalStorage.Instance().SetString("Verify_Prefix", aInfo);
	}
	public static String GetPrefixCache()
	{
		String ret = "";

		if (LocalStorage.Instance().HasKey("Verify_Prefix"))
			ret = LocalStorage.Instance().GetString("Verify_Prefix","");

		return ret;
	}

	public void SetDailyLockStatus(int aStatus)
	{
		// Only 1 sets the lock; any other value clears it.
		dailyLocked = aStatus == 1;
	}
	public boolean GetDailyLockStatus()
	{
		return dailyLocked;
	}

	public void SetAccountVerifyLockStatus(int aStatus)
	{
		accountVerifyLock = aStatus == 1;
	}
	public boolean GetAccountVerifyLockStatus()
	{
		return accountVerifyLock;
	}

	public boolean GetLockStatus()
	{
		return GetDailyLockStatus() || GetAccountVerifyLockStatus();
	}

	public void SendMailVerifyStatus()
	{
		// Clearing here marks a pending status request as answered, whether the status came from
		// the server or from a local bind success.
		waitingStatus = false;

		String _bindFailTime = String.valueOf(GetBindFailTime());
		// 需在檢查驗證碼到期前讀取，到期檢查可能會增加失敗次數
		String _bindFailHistory = String.valueOf(GetBindFailHistory());

		// Seven fields in fixed order: bound, remaining fail wait, remaining expiry, fail count,
		// fail history, daily lock, account lock, with flags as "1" or "0". bindFailCount is read
		// after the expiry check, so it includes any failure just counted.
		String[] _data = {
			bound                          ? "1" : "0",
			_bindFailTime,
			String.valueOf(GetVerifyCodeExpiryTime()),
			String.valueOf(bindFailCount),
			_bindFailHistory,
			GetDailyLockStatus()           ? "1" : "0",
			GetAccountVerifyLockStatus()           ? "1" : "0"
		};

		// The callback fires before the message is forwarded, so a listener reading the getters
		// sees the updated values.
		if (Callback != null)
			Callback.onStatusUpdated();

		sendMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG, _data);
	}

	public void SendRequestVerifyCodeResult(int result)
	{
		// Only result 0 starts waiting for a code; any other result clears the wait, so a later
		// expiry counts no failure.
		waitToVerify = result == 0;

		String msgText = "";

		switch (result)
		{
			case 0 :
			{
				if (Callback != null)
					Callback.onVerifyCodeSending();

				msgText = "verifyCode_is_sending";
				break;
			}
			case 7 :
			{
				// The view with index 127 is closed only if it is the one showing.
				if (ViewManager.Instance().IsShowing() && ViewManager.Instance().GetCurrentIndex() == 127)
					ViewManager.Instance().Close();

				if (Callback != null)
					Callback.onSendCodeFailed();

				msgText = "verifyCode_locked";
				break;
			}
			case 2 :
			{
				if (Callback != null)
					Callback.onNumberRepeated();

				msgText = "email_verify_number_repeat_prompt";
				break;
			}
			// Shows the success text without notifying the callback.
			case 3 :
			{
				msgText = "email_verify_success";
				break;
			}
			case 4 :
			{
				if (ViewManager.Instance().IsShowing() && ViewManager.Instance().GetCurrentIndex() == 127)
					ViewManager.Instance().Close();

				if (Callback != null)
					Callback.onSendCodeFailed();
				msgText = "email_verify_day_locked";
				break;
			}
			// Unknown codes leave msgText empty, so the toast below uses the generic failure text
			// with the code appended, e.g. result 9 ends in " error code:9".
			default:
			{
				if (Callback != null)
					Callback.onSendCodeFailed();

				break;
			}
		}

		// The raw result is forwarded in every case, success included.
		sendMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{ "" + result });

		if (!msgText.equals(""))
			UjTools.SafeToast(UjTools.GetStringResource(msgText));
		else
			UjTools.SafeToast(UjTools.GetStringResource("email_verify_send_message_failed_prompt") + " error code:"
					+ String.valueOf(result));
	}

	public void SendRequestBindResult(int result)
	{
		// Callbacks and the toast run first; on success the bind state is then saved and a fresh
		// status is pushed.
		SendVerifyResult(result == 0);

		switch (result)
		{
			case 0:
			{

				SetBindStatus(true);
				// Zero sets the expiry deadline to the current second, ending the code countdown
				// once bound.
				SetVerifyCodeExpiryTime(0);
				SendMailVerifyStatus();

				break;
			}
			case 5:
			{
				UjLog.LogErr("ENTITY CREATE FAIL !");

				break;
			}
			case 6:
			{
				UjLog.LogErr("VERIFY FAIL !");

				break;
			}
			default:
			{
				break;
			}
		}

		sendMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[]{ Integer.toString(result) });
	}

	public int RequestVerify(String code)
	{
		// This check may itself count a failure if a code was awaited; an expired code returns 3
		// without contacting the server, otherwise 0 after sending.
		if (GetVerifyCodeExpiryTime() <= 0)
		{
			UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
			return 3;
		}

		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_MAIL_BIND, new String[] { code });
		return 0;
	}

	/**
	 * 向伺服器請求綁定狀態
	 */
	public void RequestMailVerifyStatus()
	{
		waitingStatus = true;
		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_VERIFY_STATUS, new String[]{ });
	}

	public boolean IsWaitingStatus()
	{
		return waitingStatus;
	}
	public int     RequestSendVerifyCode(String aEmailAddr)
	{
		// An invalid address returns 2 with no request sent; 0 only means the request was handed
		// to AgentMessenger, and the outcome arrives in SendRequestVerifyCodeResult.
		if (!UjTools.IsEmailAddress(aEmailAddr))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return 2;
		}

		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SEND_MAIL_BIND, new String[]{ aEmailAddr });
		return 0;
	}

	public void ShowBoundToastMsg()
	{
		// The address comes from MailVerifyPlatform, not from this class's bindMail.
		UjTools.SafeToast(String.format("%s%s", UjTools.GetStringResource("email_account_is_bound"),
			MailVerifyPlatform.Instance().GetBindMail()));
	}

	public void ShowLockToastMsg()
	{
		UjTools.SafeToast(UjTools.GetStringResource(
			GetAccountVerifyLockStatus()
			? "verifyCode_locked"
				: "email_verify_day_locked"));
	}

	public void SwitchToView()
	{
		// The order sets priority: bound beats locked, and a code still within its expiry sets the
		// Email type on VerifyCodeFrameView and shows view 999; otherwise view 127 is shown. The
		// expiry check here can count a failure too.
		if (IsBind())
			ShowBoundToastMsg();
		else if (GetLockStatus())
			ShowLockToastMsg();

		else if (GetVerifyCodeExpiryTime() > 0)
		{
			VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Email;
			ViewManager.Instance().ShowView(999);
		}
		else
		{
			ViewManager.Instance().ShowView(127);
		}
	}

	/**
	 * Clears memory only; the LocalStorage keys are kept. Strings become "" rather than null.
	 */
	public void ResetStatus()
	{
		bindFailCount         = 0;
		bindFailHistory       = 0;
		bound                 = false;
		verifyCodeExpiryTime  = 0;
		verifyCodeResendTime  = 0;
		bindFailTime          = 0; 
		verifyPrefix          = "";
		dailyLocked           = false;
		accountVerifyLock     = false;
		waitingStatus         = false;
		waitToVerify          = false;
		bindMail              = "";
	}

	public void SendVerifyResult(boolean success)
	{
		// With no Callback set only the toast is shown.
		if (success && Callback != null)
			Callback.onVerifySuccess();
		else
		if (!success && Callback != null)
			Callback.onVerifyFailed();

		UjTools.SafeToast(UjTools.GetStringResource(success ? "email_verify_success" : "verifyCode_check_failed_prompt"));
	}

	/**
	 * 向伺服器請求測試用郵件內容
	 */
	public void TestServerMailContent()
	{
		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_CONTENT_DATA, new String[]{ "1" });
	}

	public void UpdateStatusData(JSONObject infoJson)
	{
		try
		{
			// A missing key throws JSONException, caught below, before any setter runs; each value
			// must be a numeric string for Integer.parseInt.
			int _status                 = Integer.parseInt(infoJson.getString("bind"));
			int _bindFailCount          = Integer.parseInt(infoJson.getString("bindFailCount"));
			int _bindFailTime           = Integer.parseInt(infoJson.getString("bindFailTime"));
			int _bindFailHistory        = Integer.parseInt(infoJson.getString("bindFailHistory"));
			int _verifyCodeExpiryTime   = Integer.parseInt(infoJson.getString("verifyCodeExpiryTime"));
			int _isDailyLock            = Integer.parseInt(infoJson.getString("dailyLock"));
			int _isAccountVerifyLock    = Integer.parseInt(infoJson.getString("lockForever"));

			if (_status == 1)
			{
				SetBindStatus(true);
				// bindMail is read only when bound, so an unbound status keeps the previous
				// address; if that key is absent, the bound flag is already saved when the
				// exception skips the rest.
				SetBindMail(infoJson.getString("bindMail"));
			}
			else
				SetBindStatus(false);

			SetBindFailCount(_bindFailCount);
			// Durations from the server become absolute deadlines counted from the current second.
			SetBindFailTime(_bindFailTime);
			SetVerifyCodeExpiryTime(_verifyCodeExpiryTime);
			SetBindFailHistory(_bindFailHistory);
			SetDailyLockStatus(_isDailyLock);
			SetAccountVerifyLockStatus(_isAccountVerifyLock);
			// Pushes the merged status out and notifies the callback.
			SendMailVerifyStatus();
		}
		catch (JSONException e)
		{
			UjLog.LogErr(MailVerify.class.getSimpleName(), e);
		}
	}

	/**
	 * Listener held in the static Callback; the result handlers above call each method after a
	 * null check.
	 */
	public interface MailVerifyCallback
	{
		void onStatusUpdated();
		void onVerifyCodeSending();
		void onNumberRepeated();
		void onSendCodeFailed();
		void onVerifyFailed();
		void onVerifySuccess();
	}
}

/*
 * Tracks whether the current account has bound an email address through a verification code, as
 * one lazily created instance shared across the app. Requests for status, for sending a code and
 * for checking a code go out through AgentMessenger. The server's replies come back into
 * UpdateStatusData, SendRequestVerifyCodeResult and SendRequestBindResult. Those handlers update
 * the fields, notify the static Callback if one is set, show a toast and forward a platform
 * message. Deadlines are stored as absolute seconds (now plus the server's relative seconds) and
 * read back as remaining seconds, clamped at zero. The bind flag lives both in a field and in
 * LocalStorage.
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
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import org.json.JSONException;
import org.json.JSONObject;

public class MoJoyMailVerify implements MailVerifyListener
{
	//region Attributes
	private static MoJoyMailVerify instance;
	/**
	 * Optional listener shared by every user of the class; each notification below checks it for
	 * null first.
	 */
	public static VerifyCallback Callback;

	private boolean bound = false;
	private int bindFailCount = 0;
	private int bindFailHistory = 0;

	/**
	 * The three times below are absolute deadlines in UjTools.GetSystemSeconds units; ResetStatus
	 * sets them to 0, which reads back as nothing remaining.
	 */
	private long bindFailTime = 0;
	private long verifyCodeExpiryTime = 0;
	private long verifyCodeResendTime = 0;
	private String verifyPrefix;
	/**
	 * Set by RequestMailVerifyStatus and cleared as soon as SendMailVerifyStatus runs;
	 * IsWaitingStatus exposes it.
	 */
	private boolean requestingStatus = false;
	/**
	 * True while a sent code awaits entry; GetVerifyCodeExpiryTime counts its expiry as one
	 * failure and clears it.
	 */
	private boolean waitToVerify = false;
	private boolean dailyLocked = false;
	private boolean accountVerifyLock = false;
	private String bindMail;


	private static String MOJAY_VERIFY_PREFIX = "MoJoy_Verify_Prefix";
	private static String MOJAY_VERIFY_EMAIL_ADDRESS = "MoJoy_Verify_Email_Address";
	//endregion

	//region Component interface
	static public MoJoyMailVerify Instance()
	{
		if (instance == null)
		{
			instance = new MoJoyMailVerify();
		}
		return instance;
	}
	//endregion

	//region MailVerify interface
	@Override
	public void ResetStatus()
	{
		// Clears in-memory state only; the LocalStorage bind flag and the prefix/email caches are
		// left as they were.
		bound = false;
		bindFailCount = 0;
		bindFailHistory = 0;
		bindFailTime = 0;
		verifyCodeExpiryTime = 0;
		verifyCodeResendTime = 0;
		verifyPrefix = "";
		requestingStatus = false;
		waitToVerify = false;
		dailyLocked = false;
		accountVerifyLock = false;
		bindMail = "";
	}

	@Override
	public void SendMailVerifyStatus()
	{
		// The pending-request flag is cleared before the values are gathered, so a Callback that
		// checks IsWaitingStatus already sees false.
		requestingStatus = false;
		String bindStatus =  (IsBind() ? "1" : "0");
		String dailyLock =  (GetDailyLockStatus() ? "1" : "0");
		String foreverLock = (GetAccountVerifyLockStatus() ? "1" : "0");
		String bindFailTime = String.valueOf(GetBindFailTime());
		String bindFailHistory = String.valueOf(GetBindFailHistory());
		// Reading the expiry can bump bindFailCount when a pending code has just expired, and the
		// count is read after this call, so it includes that bump.
		String verifyCodeExpiryTime = String.valueOf(GetVerifyCodeExpiryTime());
		String bindFailCount = String.valueOf(this.bindFailCount);
		if (Callback != null)
			Callback.onStatusUpdate();

		// The receiver gets the values in this order: bind, fail time, code expiry, fail count,
		// fail history, daily lock, permanent lock.
		sendPlatformMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_STATUS_MSG, new String[] {bindStatus, bindFailTime, verifyCodeExpiryTime, bindFailCount, bindFailHistory, dailyLock, foreverLock});
	}

	@Override
	public void SendRequestVerifyCodeResult(int result) {
		// Only result 0 leaves a code pending; every other result clears waitToVerify, including
		// 3.
		this.waitToVerify = (result == 0);

		String tipTextKey;
		switch(result)
		{
			case 0:
				if (Callback != null)
					Callback.onCodeSending();
				tipTextKey = "verifyCode_is_sending";
				break;
			case 2:
				if (Callback != null)
					Callback.onNumberRepeat();
				tipTextKey = "email_verify_number_repeat_prompt";
				break;
			case 4:
				// close the mail input frame if it is showing
				if ((ViewManager.Instance().IsShowing() && ViewManager.Instance().GetCurrentIndex() == 128))
					ViewManager.Instance().Close();
				if (Callback != null)
					Callback.onLocked();
				tipTextKey = "email_verify_day_locked";
				break;
			case 7:
				if ((ViewManager.Instance().IsShowing() && ViewManager.Instance().GetCurrentIndex() == 128))
					ViewManager.Instance().Close();
				if (Callback != null)
					Callback.onLocked();
				tipTextKey = "verifyCode_locked";
				break;
			case 3:
				tipTextKey = "email_verify_success";
				break;
			// Unlisted results are treated as a lock and return early, skipping the generic toast;
			// for example, result 9 fires onLocked, forwards "9" and toasts the failure text
			// followed by " error code:9".
			default:
				if (Callback != null)
					Callback.onLocked();
				sendPlatformMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{""+result});
				UjTools.SafeToast(UjTools.GetStringResource("email_verify_send_message_failed_prompt") + " error code:" + String.valueOf(result));
				return;
		}

		sendPlatformMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{""+result});
		UjTools.SafeToast(UjTools.GetStringResource(tipTextKey));
	}

	@Override
	public void SendRequestBindResult(int bindResult)
	{
		// 驗證通過
		SendVerifyResult(bindResult == 0);

		// On 0, the bind flag is set before the expiry is reset to now, so the expiry check inside
		// SendMailVerifyStatus clears waitToVerify without counting a failure. Results 5 and 6 are
		// only logged, and every result is forwarded below.
		switch (bindResult)
		{
			case 0:  // 成功
				SetBindStatus(true);
				SetVerifyCodeExpiryTime(0);
				SendMailVerifyStatus();
				break;
			case 5:
				UjLog.LogErr("ENTITY CREATE FAIL !");
				break;
			case 6:
				UjLog.LogErr("VERIFY FAIL !");
				break;
		}

		sendPlatformMessage(MoJoyPlatform.MOJOY_PLATFORM_BIND_RESULT_MSG, new String[]{Integer.toString(bindResult)});
	}

	@Override
	public void RequestMailVerifyStatus()
	{
		requestingStatus = true;
		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS, new String[] {});
	}

	@Override
	public int RequestSendVerifyCode(String bindMail)
	{
		// A malformed address returns 2 without any network call; 0 means only that the request
		// was sent, and the server's answer arrives later in SendRequestVerifyCodeResult.
		if (!UjTools.IsEmailAddress(bindMail))
		{
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return 2;
		}

		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND, new String[]{bindMail});
		return 0;
	}

	@Override
	public int RequestVerify(String verifyCode)
	{
		// Uses the side-effecting expiry getter, so an expired pending code is also counted as a
		// failure here before 3 is returned locally.
		long bindExpire = GetVerifyCodeExpiryTime();
		if (bindExpire <= 0)
		{
			UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
			return 3;
		}

		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND, new String[]{verifyCode});
		return 0;
	}

	@Override
	public void UpdateStatusData(JSONObject o)
	{
		// Every field arrives as a string and goes through Integer.parseInt; a missing key throws
		// JSONException before any setter runs, leaving the old state untouched.
		int bind = 0;
		int bindFailCount = 0;
		int bindFailTime = 0;
		int verifyExpire = 0;
		int bindFailHistory = 0;
		int isDailyLock = 0;
		int isForeverLock = 0;
		try {
			bind = Integer.parseInt(o.getString("bind"));
			bindFailCount = Integer.parseInt(o.getString("bindFailCount"));
			bindFailTime = Integer.parseInt(o.getString("bindFailTime"));
			bindFailHistory = Integer.parseInt(o.getString("bindFailHistory"));
			verifyExpire = Integer.parseInt(o.getString("verifyCodeExpiryTime"));
			isDailyLock = Integer.parseInt(o.getString("dailyLock"));
			isForeverLock = Integer.parseInt(o.getString("lockForever"));

			// bindMail is read only when bind is 1; otherwise the previous address stays in the
			// field.
			if (bind == 1)
			{
				SetBindStatus(true);
				SetBindMail(o.getString("bindMail"));
			}
			else
			{
				SetBindStatus(false);
			}
			SetBindFailCount(bindFailCount);
			// The server sends relative seconds; for example, verifyCodeExpiryTime "300" at
			// now=1000 stores 1300, and the getter then returns 300 and counts down.
			SetBindFailTime(bindFailTime);
			SetVerifyCodeExpiryTime(verifyExpire);
			SetBindFailHistory(bindFailHistory);
			SetDailyLockStatus(isDailyLock);
			SetAccountVerifyLockStatus(isForeverLock);
			SendMailVerifyStatus();
		} catch (JSONException e) {
			UjLog.LogErr(MoJoyMailVerify.class.getSimpleName(), e);
		}
	}

	@Override
	public String GetBindMail()
	{
		return bindMail;
	}

	@Override
	public boolean GetBindStatus()
	{
		// Reads the persisted flag rather than the field, so after ResetStatus this can still
		// return true while IsBind returns false.
		return LocalStorage.Instance().GetBoolean("MoJoyMailVerifyStatus", false);
	}

	@Override
	public String GetVerifyPrefix()
	{
		return verifyPrefix;
	}

	@Override
	public int GetVerifyCodeResendTime()
	{
		// For example, a deadline of 1060 at now=1030 gives 30; at now=1070 it gives 0.
		long time =  verifyCodeResendTime - UjTools.GetSystemSeconds();

		return time <= 0 ? 0 : (int)time;
	}

	@Override
	public long GetVerifyCodeExpiryTime()
	{
		// Once expired, the first call made while waiting and unbound adds one to both failure
		// counters. It then clears waitToVerify so later calls do not count the same code again.
		long time = verifyCodeExpiryTime - UjTools.GetSystemSeconds();
		if (time <= 0)
		{
			if (waitToVerify)
			{
				if (!bound)
				{
					bindFailCount++;
					bindFailHistory++;
				}
				waitToVerify = false;
			}
			return 0;
		}
		return time;
	}

	@Override
	public int GetBindCodeRemainingCount()
	{
		// Never negative: once failures reach or pass the maximum, it returns 0.
		return Math.max(MailVerifyDefine.MAX_BIND_CODE_COUNT - bindFailCount, 0);
	}


	@Override
	public int GetBindFailCount()
	{
		return bindFailCount;
	}

	@Override
	public long GetBindFailTime()
	{
		long time = bindFailTime - UjTools.GetSystemSeconds();

		return time <= 0 ? 0 : time;
	}

	@Override
	public boolean GetAccountVerifyLockStatus()
	{
		return accountVerifyLock;
	}

	@Override
	public int GetBindFailHistory()
	{
		return bindFailHistory;
	}

	@Override
	public boolean GetDailyLockStatus()
	{
		return dailyLocked;
	}

	@Override
	public boolean IsWaitToVerify()
	{
		return waitToVerify;
	}

	@Override
	public boolean GetLockStatus()
	{
		return GetDailyLockStatus() || GetAccountVerifyLockStatus();
	}

	@Override
	public boolean IsBind()
	{
		return this.bound;
	}

	@Override
	public boolean IsWaitingStatus()
	{
		return this.requestingStatus;
	}

	@Override
	public void SetBindMail(String bindMail)
	{
		this.bindMail = bindMail;
	}

	@Override
	public void SetBindStatus(boolean bind)
	{
		// Writes the persisted flag and the field together so GetBindStatus and IsBind agree after
		// this call.
		LocalStorage.Instance().SetBoolean("MoJoyMailVerifyStatus", bind);
		this.bound = bind;
	}

	@Override
	public void SetVerifyPrefix(String newPrefix)
	{
		this.verifyPrefix = newPrefix;
	}

	@Override
	public void SetVerifyCodeResendTime()
	{
		// Starts the resend cooldown from the current second.
		this.verifyCodeResendTime = UjTools.GetSystemSeconds() + MarsDefine.MAIL_VERIFYCODE_RESEND_TIME;
	}

	@Override
	public void SetBindFailCount(int bindFailCount)
	{
		this.bindFailCount = bindFailCount;
	}

	@Override
	public void SetVerifyCodeExpiryTime(int second)
	{
		// Takes relative seconds; passing 0 makes any pending code read as expired at once.
		this.verifyCodeExpiryTime = UjTools.GetSystemSeconds() + second;
	}

	@Override
	public void SetBindFailTime(int second)
	{
		this.bindFailTime = UjTools.GetSystemSeconds() + second;
	}

	@Override
	public void SetAccountVerifyLockStatus(int isLock)
	{
		// Only 1 means locked; any other number unlocks.
		accountVerifyLock = (isLock == 1);
	}

	@Override
	public void SetBindFailHistory(int failHistory)
	{
		bindFailHistory = failHistory;
	}

	@Override
	public void SetIsWaitToVerify(boolean wait)
	{
		this.waitToVerify = wait;
	}

	@Override
	public void SetDailyLockStatus(int value) {
		dailyLocked = (value == 1);
	}

	@Override
	public void SendVerifyResult(boolean success)
	{
		// Callbacks fire only when a listener is set, but the toast is shown in either case.
		if (success && Callback != null)
			Callback.onVerifySuccess();
		else if (!success && Callback != null)
			Callback.onVerifyFailed();

		String result = success ? "email_verify_success" : "verifyCode_check_failed_prompt";
		UjTools.SafeToast(UjTools.GetStringResource(result));
	}

	@Override
	public void TestServerMailContent()
	{
		AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_CONTENT_DATA,new String[] { "2" });
	}

	@Override
	public void ShowLockToastMsg() {
		String lockMsg = GetAccountVerifyLockStatus() ? "verifyCode_locked" : "email_verify_day_locked";
		UjTools.SafeToast(UjTools.GetStringResource(lockMsg));
	}

	@Override
	public void ShowBoundToastMsg() {
		// The address comes from MoJoyPlatform, not from this class's bindMail field.
		UjTools.SafeToast(String.format("%s%s", UjTools.GetStringResource("email_account_is_bound"), MoJoyPlatform.Instance().GetBindMail()));
	}

	@Override
	public void SwitchToView()
	{
		// Checked in priority order: already bound, then any lock, then a code still pending, and
		// the mail input frame last. The expiry check here can also count an expired code as a
		// failure.
		if (IsBind())
			ShowBoundToastMsg();
		else if (GetLockStatus())
			ShowLockToastMsg();
		else if (GetVerifyCodeExpiryTime() > 0) {
			// a code is still pending: open the verify code frame
			VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
			ViewManager.Instance().showFrameWithoutHistory(999);
		}
		else
			// no pending code: open the mail input frame
			ViewManager.Instance().showFrameWithoutHistory(128);
	}

	public static String GetPrefixCache() {
		// Returns "" when the key has never been stored.
		if (LocalStorage.Instance().HasKey(MOJAY_VERIFY_PREFIX)) {
			return LocalStorage.Instance().GetString(MOJAY_VERIFY_PREFIX, "");
		} else {
			return "";
		}
	}

	public static void SetPrefixCache(String value) {
		LocalStorage.Instance().SetString(MOJAY_VERIFY_PREFIX, value);
	}

	public static String GetEmailAddressCache() {
		if (LocalStorage.Instance().HasKey(MOJAY_VERIFY_EMAIL_ADDRESS)) {
			return LocalStorage.Instance().GetString(MOJAY_VERIFY_EMAIL_ADDRESS, "");
		} else {
			return "";
		}
	}

	public static void SetEmailAddressCache(String value) {
		LocalStorage.Instance().SetString(MOJAY_VERIFY_EMAIL_ADDRESS, value);
	}
	//endregion

	//region Private operate
	protected void sendPlatformMessage(String marsMsgID, String[] values)
	{
		// Every platform message from this class goes through this one route with the fixed first
		// argument "16".
		MarsMain.Instance().SendMessage("16", marsMsgID, values);
	}



	//endregion

	public interface VerifyCallback
	{
		/**
		 * Invoked from the status and result handlers above, only when Callback is non-null.
		 */
		void onNumberRepeat();
		void onVerifySuccess();
		void onVerifyFailed();
		void onCodeSending();
		void onStatusUpdate();
		void onLocked();
	}
}

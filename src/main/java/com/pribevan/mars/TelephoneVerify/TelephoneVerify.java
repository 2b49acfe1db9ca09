/*
 * Manages binding a phone number to the account through an SMS code, plus a later
 * pass-verification step, and keeps the bind, lock and timer state the server reports.
 * UpdateStatusData loads that state. The Request methods check it locally, return a numeric code
 * and, when the checks pass, send a protocol message to the MarsAgent. Replies come back through
 * HandleVerifyCodeResult, SendBindResult and SendRequestPassResult, which show toasts, fire the
 * static Callback and forward a platform message. Timers are stored as absolute seconds and read
 * back as remaining seconds clamped at 0. Reading the code-expiry time can also record a failed
 * bind attempt.
 */
package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;
import com.pribevan.mars.view.ViewManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneVerify implements TelephoneVerifyApi {

    // 單例模式
    private static TelephoneVerify instance;

    /**
     * Lazily creates the shared instance; SwitchToView reads server-data status and language
     * through it.
     */
    public static TelephoneVerify Instance() {
        if (instance == null) {
            instance = new TelephoneVerify();
        }

        return instance;
    }

    /**
     * Every platform notification from this class goes through here, so all of them carry the same
     * first argument and differ only by message name and payload.
     */
    protected void sendPlatformMessage(String name, String[] data) {
        MarsMain.Instance().SendMessage("7", name, data);
    }

    /**
     * Static and optional; each notification point checks it for null and otherwise only shows
     * toasts and sends platform messages.
     */
    public static TelephoneVerifyCallback Callback;

    public interface TelephoneVerifyCallback {
        void onSendStarted();
        void onSendFailed();
        void onStatusSent();
        void onBindSucceeded();
        void onBindFailed();
        void onSendRejected();
        void onVerifyStatusReset();
    }

    // bind == 0 未綁定
    // bind == 1 已綁定
    private boolean bound = false;
    /**
     * Filled only when UpdateStatusData sees bind == 1, and appended to the already-bound toast.
     */
    private String boundPhoneNumber;

    /**
     * Compared against TelephoneVerifyDefine.MaxBindFailCount in GetBindCodeRemainingCount, and
     * incremented in GetVerifyCodeExpiryTime when a code expires unbound.
     */
    private int bindFailCount = 0;
    private int bindFailHistory = 0;
    /**
     * bindFailTime, verifyCodeExpiryTime and passTime hold absolute seconds (now plus the server's
     * remaining time), so they count down without further updates.
     */
    private long bindFailTime = 0;
    private long verifyCodeExpiryTime = 0;
    /**
     * True from RequestTelephoneVerifyStatus until SendTelephoneVerifyStatus runs.
     */
    private boolean waitingStatus = false;
    /**
     * Marks an SMS code that was sent successfully and not yet resolved; it is cleared on expiry,
     * by any non-zero send result or by clearIsWaitToVerify.
     */
    private boolean waitToVerify = false;

    private long passTime = 0;

    /**
     * 單日鎖定
     */
    private boolean dailyLock = false;
    /**
     * 帳號驗證鎖定
     */
    private boolean accountVerifyLocked = false;

    /**
     * verifyPhoneNumberRule maps a length string (plus the key "99") to prefix objects;
     * reviseFormatList maps an old prefix to its replacement; areaCodeList is only stored and
     * returned.
     */
    private JSONObject verifyPhoneNumberRule, reviseFormatList, areaCodeList;
    /**
     * Gates use of reviseFormatList, and while false SwitchToView requests the area-code data
     * again.
     */
    private boolean serverVerifyDataStatus;

    // 當前使用的語系代碼，用於判斷使用SDK語言，有沒有需要重新下載ServerData的需求
    private int languageCode = 0;

    // ---------------------------------------------------------------------------------------------
    /**
     * 儲存電話號碼的 cache
     *
     * @param phoneNumber 電話號碼
     */
    public static void SetPhoneNumberCache(String phoneNumber) {
        // Stores the number after TelephoneNumberFixedFormat has rewritten it, because
        // RequestSendVerifyCode caches the reformatted value.
        LocalStorage.Instance().SetString("Verify_Phone_Number", phoneNumber);
    }

    /**
     * 取得儲存電話號碼的 cache
     *
     * @return 電話號碼
     */
    public static String GetPhoneNumberCache() {
        String key = "Verify_Phone_Number";
        // Returns "" when nothing was ever cached; the fallback text is only GetString's default
        // for a present key.
        return LocalStorage.Instance().HasKey(key)  ? LocalStorage.Instance().GetString(key, "Phone number load error") : "";
    }

    /**
     * 設定再次驗證時間
     *
     * @param passTime 倒數時間
     */
    public void SetPassTime(int passTime) {
        // Converts remaining seconds to an absolute time, e.g. 30 at now = 1000 stores 1030.
        this.passTime = UjTools.GetSystemSeconds() + passTime;
    }

    public long GetPassTime() {
        // With 1030 stored, at now = 1040 the difference is -10 and is clamped to 0.
        long temp = passTime - UjTools.GetSystemSeconds();
        if (temp < 0) {
            temp = 0;
        }
        return temp;
    }

    public boolean CheckPass() {
        // Uses >=, so at now = 1030 this still returns true while GetPassTime already returns 0.
        return passTime >= UjTools.GetSystemSeconds();
    }

    public void SetVerifyPhoneNumberRule(JSONObject data) {
        verifyPhoneNumberRule = data;
    }

    public void SetReviseFormatList(JSONObject data) {
        reviseFormatList = data;
    }

    public void SetServerAreaCodeList(JSONObject areaCodeList) {
        this.areaCodeList = areaCodeList;
    }

    public void SetServerVerifyDataStatus(boolean serverVerifyDataStatus) {
        this.serverVerifyDataStatus = serverVerifyDataStatus;
    }

    public void SetLanguageCode(int languageCode) {
        this.languageCode = languageCode;
    }

    public JSONObject GetServerAreaCodeList() {
        return areaCodeList;
    }

    public boolean GetServerVerifyDataStatus() {
        return serverVerifyDataStatus;
    }

    public int GetLanguageCode() {
        return languageCode;
    }

    public boolean IsWaitToVerify() {
        return waitToVerify;
    }

    /**
     * 電話號碼格式化，如果校正列表內有對應區碼，將區碼替換為列表中的值
     *
     * @param phoneNumber 電話號碼
     * @return 修改後的電話號碼
     */
    public String TelephoneNumberFixedFormat(String phoneNumber) {
        // 從校正列表內檢查電話號碼前碼
        Iterator<String> iterator = (serverVerifyDataStatus && reviseFormatList != null ?
                reviseFormatList.keys() : PhoneNumberRules.DefaultReviseFormatList.keySet().iterator());
        // The first key that starts the number wins, so with overlapping prefixes the result
        // depends on the iteration order of the chosen list.
        while (iterator.hasNext()) {
            String key = iterator.next();
            // 如果包含之中的修改列表
            if (phoneNumber.indexOf(key) == 0) {
                // Stays "" if the server list throws on getString, and that empty string is what
                // gets returned.
                String result = "";
                // 將+號去除後替換對應區碼
                String value = phoneNumber.replace("+", "");
                // 列表 Key：修改前區碼；Value：修改後號碼
                String keyValue = key.replace("+", "");
                if (serverVerifyDataStatus && reviseFormatList != null) {
                    try {
                        result = value.replaceFirst(keyValue, reviseFormatList.getString(key));
                    } catch (JSONException e) {
                        UjLog.LogErr(TelephoneVerify.class.getSimpleName(), e);
                    }
                } else {
                    // replaceFirst treats keyValue as a regular expression; with the "+" stripped,
                    // digit prefixes match literally.
                    result = value.replaceFirst(keyValue, PhoneNumberRules.DefaultReviseFormatList.get(key));
                }
                return result;
            }
        }
        return phoneNumber;
    }

    /**
     * 電話號碼格式是否錯誤
     *
     * @param telephoneNumber 電話號碼
     * @return 檢查結果 true為被阻擋
     */
    public boolean PhoneNumberFormatIsError(String telephoneNumber) {
        // Logs the already-reformatted number at error level on every check.
        UjLog.LogErr("傳進來修改過後的手機 : " + telephoneNumber);
        // The length selects the rule group, so a number whose length has no entry is rejected
        // outright.
        int length = telephoneNumber.length();
        // 以伺服器資料為優先，沒有伺服器列表時使用SDK內建列表檢查
        if (verifyPhoneNumberRule != null) {
            try {
                boolean isError = true;
                if (!verifyPhoneNumberRule.isNull(String.valueOf(length))) {
                    // 找到是哪一種格式
                    String[] rules = {String.valueOf(length), "99"};
                    for (int i = 0; i < 2; i++) {
                        JSONObject rule = verifyPhoneNumberRule.getJSONObject(rules[i]);
                        // 符合格式的前碼
                        Iterator<String> iterator = rule.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // 檢查前碼
                            int prefixIndex = telephoneNumber.indexOf(rule.getString(key));
                            if (prefixIndex == 0) {
                                if (rules[i].equals("99")) {
                                    // 長度正確
                                    isError = !(telephoneNumber.length() >= 9 && telephoneNumber.length() <= 18);
                                    break;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
                // 不管錯誤與否，伺服器列表有找到正確號碼則不再進行SDK列表比對
                return isError;
            } catch (JSONException e) {
                UjLog.LogErr(TelephoneVerify.class.getSimpleName(), e);
            }
        } else {
            // 沒有伺服器列表時使用SDK內建預設列表
            List<String> list = PhoneNumberRules.DefaultPrefixesByLength.get(length);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (telephoneNumber.indexOf(list.get(i)) == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 請求傳送驗證碼
     *
     * @param telephoneNumber 電話號碼
     * @return 0 成功，其他為錯誤碼
     */
    public int RequestSendVerifyCode(String telephoneNumber) {
        // Checks run in a fixed order that decides the code: bound 4, locked 5, empty 2, bad
        // format 2, code still pending 6. Otherwise the request is sent and 0 is returned, and the
        // real outcome arrives later in HandleVerifyCodeResult.
        if (IsBind()) {
            ShowBoundToastMsg();
            return 4;
        }
        if (GetLockStatus()) {
            ShowLockToastMsg();
            return 5;
        } else if (telephoneNumber.isEmpty()) {
            UjTools.SafeToast(UjTools.GetStringResource("phone_number_hint"));
            return 2;
        }

        // Validation runs on the rewritten number, so format rules must be written for the
        // corrected prefix, not the one the user typed.
        String phoneNumber = TelephoneNumberFixedFormat(telephoneNumber);
        if (PhoneNumberFormatIsError(phoneNumber)) {
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_format_prompt"));
            return 2;
        }
        // This read can itself record a failed bind if a previous code has just expired while
        // still awaited.
        if (GetVerifyCodeExpiryTime() > 0) {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_is_sending"));
            return 6;
        }

        // Cached before sending, so the cache holds the last requested number even if the send
        // later fails.
        SetPhoneNumberCache(phoneNumber);
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_START_TELEPHONE_BIND, new String[]{phoneNumber});
        return 0;
    }


    /**
     * waitToVerify is true only after code 0, and any other code clears it. The platform message
     * goes out for every code. That includes code 1 with no lock set, which shows nothing and
     * fires no callback. sendFailCode is the SMS sender's numeric error, or "" when there is none.
     */
    public void HandleVerifyCodeResult(int errorCode, String sendFailCode) {
        waitToVerify = (errorCode == 0);

        switch (errorCode) {
            case TelephoneVerifyPlatform.STATUS_REQUEST_VERIFY_CODE_SUCCESS: // 簡訊發送成功
                UjTools.SafeToast(UjTools.GetStringResource("verifyCode_is_sending"));
                if (Callback != null) {
                    Callback.onSendStarted();
                }
                break;
            // Acts only when a lock is already set (from UpdateStatusData). It then leaves frame
            // 123, which SwitchToView opens for unbound users, and reports onSendFailed. Without a
            // lock nothing visible happens.
            case TelephoneVerifyPlatform.STATUS_VERIFY_FAIL_REACH_LIMITED:
                // 檢查是否有鎖定
                if (GetLockStatus()) {
                    ShowLockToastMsg();
                    // 回去綁定視窗
                    if (ViewManager.Instance().IsShowing() && ViewManager.Instance().GetCurrentFrameType() == 123) {
                        ViewManager.Instance().Back();
                    }
                    if (Callback != null) {
                        Callback.onSendFailed();
                    }
                }
                break;
            // Both this case and the next one reject the send through onSendRejected rather than
            // onSendFailed, with different toasts.
            case TelephoneVerifyPlatform.STATUS_TELEPHONE_NUMBER_REACH_BIND_LIMIT:
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_number_repeat_prompt"));
                if (Callback != null) {
                    Callback.onSendRejected();
                }
                break;
            case TelephoneVerifyPlatform.STATUS_ACCOUNT_HAS_PHONE_VERIFIED:
                ShowBoundToastMsg();
                if (Callback != null) {
                    Callback.onSendRejected();
                }
                break;
            default:
                // The code is appended in parentheses, e.g. "… ( 9 )" for an error code of 9.
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt") + " ( " + errorCode + " )");
                if (Callback != null) {
                    Callback.onSendFailed();
                }
                break;
        }

        // Sent after the toasts and callbacks, whichever case ran.
        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{Integer.toString(errorCode), sendFailCode});
    }

    public int GetBindFailCount() {
        return bindFailCount;
    }

    public void SetBindFailTime(int time) {
        bindFailTime = UjTools.GetSystemSeconds() + time;
    }

    public int GetBindFailHistory() {
        return bindFailHistory;
    }

    public void SetBindFailHistory(int history) {
        bindFailHistory = history;
    }

    public void SetBindFailCount(int count) {
        bindFailCount = count;
    }

    public int GetBindCodeRemainingCount() {
        // Clamped at 0 once failures reach the maximum; e.g. with a maximum of 5 and 3 failures
        // the result is 2.
        return Math.max((TelephoneVerifyDefine.MaxBindFailCount - bindFailCount), 0);
    }

    /**
     * 單日鎖定狀態
     *
     * @return 鎖定狀態
     */
    public boolean GetDailyLockStatus() {
        return dailyLock;
    }

    /**
     * 帳號驗證鎖定狀態
     *
     * @return 鎖定狀態
     */
    public boolean GetAccountVerifyLockStatus() {
        return accountVerifyLocked;
    }

    /**
     * 是否有鎖定，單日或驗證鎖定
     */
    public boolean GetLockStatus() {
        // Either lock alone blocks RequestSendVerifyCode and is shown by ShowLockToastMsg.
        return GetDailyLockStatus()  || GetAccountVerifyLockStatus();
    }

    /**
     * 單日鎖定狀態，0 解鎖 1 鎖定
     */
    public void SetDailyLockStatus(int verifyLock) {
        // Any value other than 1, including unexpected ones, unlocks.
        dailyLock = verifyLock == 1;
    }

    /**
     * 帳號驗證鎖定狀態，0 解鎖 1 鎖定
     */
    public void SetAccountVerifyLockStatus(int accountVerifyLock) {
        accountVerifyLocked = accountVerifyLock == 1;
    }

    /*
     *  顯示鎖定訊息
     */
    public void ShowLockToastMsg() {
        // When both locks are set, the account-lock message is shown instead of the daily one.
        UjTools.SafeToast(
                UjTools.GetStringResource(
                        GetAccountVerifyLockStatus() ?
                                "verifyCode_locked" :
                                "phone_verify_day_locked"
                )
        );
    }

    public long GetBindFailTime() {
        long bindTime = bindFailTime - UjTools.GetSystemSeconds();
        if (bindTime <= 0) {
            bindTime = 0;
        }
        return bindTime;
    }

    public void SetBoundPhoneNumber(String boundPhoneNumber) {
        this.boundPhoneNumber = boundPhoneNumber;
    }

    public String GetBoundPhoneNumber() {
        return boundPhoneNumber;
    }

    public void SetBindStatus(boolean bindStatus) {
        // Writes the flag to LocalStorage as well as memory; IsBind reads only the in-memory
        // field.
        LocalStorage.Instance().SetBoolean("TelephoneVerifyStoreBindStatus", bindStatus);
        this.bound = bindStatus;
    }

    /**
     * 檢查電話號碼是否已經綁定
     */
    public boolean IsBind() {
        return bound;
    }

    /**
     * 顯示已綁定訊息
     */
    public void ShowBoundToastMsg() {
        // The bound number is appended directly after the resource text with no separator.
        UjTools.SafeToast(String.format("%s%s", UjTools.GetStringResource("phone_account_is_bound"), GetBoundPhoneNumber()));
    }

    public void SetVerifyCodeExpiryTime(int time) {
        verifyCodeExpiryTime = UjTools.GetSystemSeconds() + time;
    }

    public long GetVerifyCodeExpiryTime() {
        long expiryTime = verifyCodeExpiryTime - UjTools.GetSystemSeconds();
        // On expiry a still-awaited code counts as one failed bind when the account is unbound.
        // waitToVerify is then cleared, so later reads do not count it again. Example: stored
        // 1000, now 1001, waiting and unbound: both counters rise by 1 and the method returns 0.
        if (expiryTime <= 0) {
            expiryTime = 0;
            if (waitToVerify) {
                if (!bound) {        //--- 綁定還失敗的話增加錯誤次數
                    bindFailCount++;
                    bindFailHistory++;
                }
                waitToVerify = false;
            }
        }
        return expiryTime;
    }

    public void clearIsWaitToVerify() {
        waitToVerify = false;
    }

    public void RequestTelephoneVerifyStatus() {
        // Stays true until the reply reaches UpdateStatusData and it calls
        // SendTelephoneVerifyStatus; if parsing throws, the flag is not cleared.
        waitingStatus = true;
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS, new String[]{});
    }

    /**
     * Requires the account to be bound (7), no pass cooldown (8) and no pending code (6) before
     * sending; it returns 0 only after sending.
     */
    public int RequestTelephoneVerifyPass() {
        if (!IsBind()) {
            return 7;
        }
        if (GetPassTime() > 0) {
            return 8;
        }
        if (GetVerifyCodeExpiryTime() > 0) {
            return 6;
        }
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS, new String[]{});
        return 0;
    }

    /**
     * Unlike RequestTelephoneVerifyPass, this one needs a pending code, so an expired or missing
     * code returns 3.
     */
    public int RequestPassVerify(String code) {
        if (!IsBind()) {
            return 7;
        }
        if (GetPassTime() > 0) {
            return 8;
        }
        if (GetVerifyCodeExpiryTime() <= 0) {
            return 3;
        }
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS, new String[]{code});
        return 0;
    }

    /**
     * Checks only that a code is pending; bind and lock states are not checked here.
     */
    public int RequestVerify(String code) {
        if (GetVerifyCodeExpiryTime() <= 0) {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_timeout"));
            return 3;
        }
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_TELEPHONE_BIND, new String[]{code});
        return 0;
    }

    public void UpdateStatusData(JSONObject response) {
        try {
            // Every numeric field is read before the first setter, so a missing key throws before
            // any state changes; only boundPhoneNumber is read after SetBindStatus(true).
            int isBind = Integer.parseInt(response.getString("bind"));
            int bindFailCount = Integer.parseInt(response.getString("bindFailCount"));
            int bindFailTime = Integer.parseInt(response.getString("bindFailTime"));
            int bindFailHistory = Integer.parseInt(response.getString("bindFailHistory"));
            int verifyCodeExpiryTime = Integer.parseInt(response.getString("verifyCodeExpiryTime"));
            int passTime = Integer.parseInt(response.getString("passTime"));

            int dailyLock = Integer.parseInt(response.getString("dailyLock"));
            // The server's "lockForever" field drives the account verification lock.
            int accountVerifyLock = Integer.parseInt(response.getString("lockForever"));

            if (isBind == 1) {
                SetBindStatus(true);
                SetBoundPhoneNumber(response.getString("boundPhoneNumber"));
            } else {
                SetBindStatus(false);
            }
            SetBindFailCount(bindFailCount);
            // The three timers and passTime arrive as remaining seconds and are converted to
            // absolute times by their setters.
            SetBindFailTime(bindFailTime);
            SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
            SetPassTime(passTime);
            SetBindFailHistory(bindFailHistory);

            SetDailyLockStatus(dailyLock);
            SetAccountVerifyLockStatus(accountVerifyLock);

            // Pushes the freshly loaded state out at once, which also clears waitingStatus.
            SendTelephoneVerifyStatus();
        } catch (JSONException e) {
            UjLog.LogErr(TelephoneVerify.class.getSimpleName(), e);
        }
    }

    /**
     * The priority is: bound toast, lock toast, a pending code opens frame 999 in phone mode,
     * otherwise frame 123 opens for a new bind.
     */
    public void SwitchToView() {
        if (IsBind()) {
            ShowBoundToastMsg();
        } else if (GetLockStatus()) {
            ShowLockToastMsg();
        } else if (GetVerifyCodeExpiryTime() > 0) {
            VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Phone;
            ViewManager.Instance().ShowFrame(999);
        } else {
            // 伺服器資料的語系與目前SDK語系不同時重新下載 (and the first time, when there is none yet)
            if (!Instance().GetServerVerifyDataStatus() || Instance().GetLanguageCode() != UjTools.GetSDKLanguage()) {
                AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE, null);
            }
            ViewManager.Instance().ShowFrame(123);
        }
    }

    public void SendTelephoneVerifyStatus() {

        waitingStatus = false;

        String bindStatus = IsBind() ? "1" : "0";
        String bindFailTime = String.valueOf(GetBindFailTime());
        String bindFailHistory = String.valueOf(GetBindFailHistory());
        // bindFailHistory is read before this call, so if the call records an expired wait, the
        // sent error count includes the increment but the sent history does not.
        String verifyCodeExpiryTime = String.valueOf(GetVerifyCodeExpiryTime());
        String passTime = String.valueOf(GetPassTime());
        String bindCodeErrCount = String.valueOf(GetBindFailCount());

        String dailyLock = GetDailyLockStatus() ? "1" : "0";
        String accountVerifyLock = GetAccountVerifyLockStatus() ? "1" : "0";

        // onStatusSent fires before the platform message is sent.
        if (Callback != null) {
            Callback.onStatusSent();
        }
        // The payload order differs from the order the values are read in, and receivers depend on
        // these positions.
        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, new String[]{
                bindStatus, bindFailTime, verifyCodeExpiryTime, passTime, bindCodeErrCount, bindFailHistory, dailyLock, accountVerifyLock
        });
    }

    public void SendRequestPassResult(int errorCode) {
        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[]{
                Integer.toString(errorCode)
        });
    }

    public void SendBindResult(int errorCode) {
        if (errorCode == 0) {
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_success"));
            if (Callback != null) {
                Callback.onBindSucceeded();
            }
        } else if (errorCode == TelephoneVerifyPlatform.STATUS_VERIFY_FAIL) {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_check_failed_prompt"));
            if (Callback != null) {
                Callback.onBindFailed();
            }
        } else {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_check_failed_prompt") + " : " + errorCode);
            if (Callback != null) {
                Callback.onBindFailed();
            }
        }
        sendPlatformMessage(
                TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG,
                new String[]{Integer.toString(errorCode)}
        );
    }

    public boolean IsWaitingStatus() {
        return waitingStatus;
    }

    public String ConvertRemainTimeToString(long time) {
        // Example: 125 seconds gives "02:05"; minutes are not capped, so 6000 gives "100:00".
        int minute = (int) (time / 60);
        int second = (int) (time % 60);
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    public String[] GetAreaCodeList() {
        return UjTools.GetAreaCodeList();
    }

    public void TestServerSMSContent(String content) {
        // Sends the given text unchanged to the MarsAgent under the SMS-data protocol; nothing
        // here handles a reply.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_SMS_DATA, new String[]{content});
    }
}

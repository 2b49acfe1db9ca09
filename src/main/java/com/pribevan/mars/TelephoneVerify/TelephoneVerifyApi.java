/*
 * Lists the phone-verification calls in three kinds. Reads of stored status cover binding,
 * account, daily and general locks, fail count and history, pass and expiry times, the bound
 * number and area codes. Requests send, verify or pass a code or ask for the status, and all but
 * RequestTelephoneVerifyStatus return an int. There are also two toast displays and an SMS content
 * test.
 */
package com.pribevan.mars.TelephoneVerify;

/**
 * The phone-verification calls a game can make; TelephoneVerify holds the state and
 * TelephoneVerifyPlatform forwards to it.
 */
public interface TelephoneVerifyApi {
    boolean CheckPass();
    boolean GetAccountVerifyLockStatus();
    String[] GetAreaCodeList();
    int GetBindCodeRemainingCount();
    int GetBindFailCount();
    int GetBindFailHistory();
    long GetBindFailTime();
    String GetBoundPhoneNumber();
    boolean GetDailyLockStatus();
    boolean GetLockStatus();
    long GetPassTime();
    long GetVerifyCodeExpiryTime();
    boolean IsBind();
    boolean IsWaitToVerify();
    boolean IsWaitingStatus();
    int RequestPassVerify(String code);
    int RequestSendVerifyCode(String phoneNumber);
    int RequestTelephoneVerifyPass();
    void RequestTelephoneVerifyStatus();
    int RequestVerify(String code);
    void ShowBoundToastMsg();
    void ShowLockToastMsg();
    void TestServerSMSContent(String content);
}

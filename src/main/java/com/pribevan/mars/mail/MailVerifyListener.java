/*
 * Declares only methods, so every value behind the getters and setters, the lock and waiting flags
 * included, lives in the implementing class. UpdateStatusData takes a whole JSONObject at once,
 * while each setter changes one value.
 */
package com.pribevan.mars.mail;

import org.json.JSONObject;

/**
 * What a mail verification (MailVerify, MoJoyMailVerify) offers: server results come in through
 * the Send*Result/UpdateStatusData calls, the Request* calls go out to the server.
 */
public interface MailVerifyListener {
    void ResetStatus();
    void SendMailVerifyStatus();
    void SendRequestVerifyCodeResult(int result);
    void SendRequestBindResult(int result);
    void RequestMailVerifyStatus();
    int RequestSendVerifyCode(String mail);
    int RequestVerify(String code);
    void UpdateStatusData(JSONObject status);
    String GetBindMail();
    boolean GetBindStatus();
    String GetVerifyPrefix();
    int GetVerifyCodeResendTime();
    long GetVerifyCodeExpiryTime();
    int GetBindCodeRemainingCount();
    int GetBindFailCount();
    long GetBindFailTime();
    boolean GetAccountVerifyLockStatus();
    int GetBindFailHistory();
    boolean GetDailyLockStatus();
    boolean IsWaitToVerify();
    boolean GetLockStatus();
    boolean IsBind();
    boolean IsWaitingStatus();
    void SetBindMail(String mail);
    void SetBindStatus(boolean bound);
    void SetVerifyPrefix(String prefix);
    void SetVerifyCodeResendTime();
    void SetBindFailCount(int count);
    /**
     * The expiry and fail-time setters take an int of seconds, while the matching getters return
     * long; the conversion between them belongs to each implementation.
     */
    void SetVerifyCodeExpiryTime(int seconds);
    void SetBindFailTime(int seconds);
    /**
     * Lock states come in as int but are read back through boolean getters such as
     * GetAccountVerifyLockStatus and GetDailyLockStatus; how an int maps to true is decided by the
     * implementation.
     */
    void SetAccountVerifyLockStatus(int lock);
    void SetBindFailHistory(int count);
    void SetIsWaitToVerify(boolean wait);
    void SetDailyLockStatus(int lock);
    void SendVerifyResult(boolean success);
    void TestServerMailContent();
    void ShowLockToastMsg();
    void ShowBoundToastMsg();
    void SwitchToView();
}

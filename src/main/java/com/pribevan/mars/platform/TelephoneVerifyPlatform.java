/*
 * Exposes telephone verification to game code as a thin layer over the TelephoneVerify singleton.
 * Most queries and requests delegate straight through. RequestVerify, RequestPassVerify and
 * RequestSendVerifyCode also inspect the returned status and fire a matching Callback event before
 * returning it. Server replies come in through DoMessageProcess, which finds a reflected handler
 * by port string and runs it on the shared singleton; the handler turns the status in param[0]
 * into a Callback event. Callback is a static field that game code must set first, since while it
 * is null each event becomes an error log line instead.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.TelephoneVerify.TelephoneVerifyApi;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneVerifyPlatform implements TelephoneVerifyApi {
	/**
	 * Created by the first Instance() call and reused after that; DoMessageProcess always runs
	 * handlers on this object, even when it is called on another instance.
	 */
	private static TelephoneVerifyPlatform instance = null;
	/**
	 * Single listener shared by all instances; every event path checks it for null and logs an
	 * error instead of calling it.
	 */
	public static MessageProcess Callback = null;
	
	public static TelephoneVerifyPlatform Instance(){
		if(instance == null)
			instance = new TelephoneVerifyPlatform();
		
		return instance;
	}
	
	//account has phone verify
	public static final int STATUS_ACCOUNT_HAS_PHONE_VERIFIED = 3;
	//request success
	public static final int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;
	//verify fail and reach limited
	public static final int STATUS_VERIFY_FAIL_REACH_LIMITED = 1;
	//input phone number reach bind limited with this phone number
    public static final int STATUS_TELEPHONE_NUMBER_REACH_BIND_LIMIT = 2;
	// entity object have been created
    public static final int STATUS_ENTITY_CREATE_FAIL = 4;
	// verify code send fail
    public static final int STATUS_VERIFY_CODE_SEND_FAIL = 5;
	// server verify result fail 
    public static final int STATUS_VERIFY_FAIL = 6;
	// telephone number already bind to this account 
    public static final int STATUS_TELEPHONE_NUMBER_ALREADY_BIND_THIS_ACC = 7;
	// verify code exist in server
    public static final int STATUS_VERIFY_CODE_EXIST = 8;
	
    /**
     * Maps a port string to a public handler method; filled in the constructor and read by
     * DoMessageProcess.
     */
    private Map<String, Method> messageHandlers;
    /**
     * Port keys read once at construction, so assigning new values later does not change which
     * handler a port reaches.
     */
    public static String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
    public static String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
    public static String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";
    public static String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";

	/**
	 * Sources of these events: code ready, bind limit, already verified, fail limit, send failed,
	 * verify failed and code exist come from send-code replies; bind and pass success or failure
	 * come from their result replies; timeout comes from status 3 returned by RequestVerify or
	 * RequestPassVerify; has-binded and bind-fail-lock come from RequestSendVerifyCode.
	 */
	public interface MessageProcess {
		void doEventAccountHasTelephoneVerified();
		void doEventVerifyCodeTimeout();
		void doEventVerifyCodeExist();
		void doEventVerifyCodeReady();
		void doEventBindSucceeded();
		void doEventBindFailed(int errorCode);
		void doEventRequestPassSucceeded();
		void doEventRequestPassFailed(int errorCode);
		void doEventTelephoneNumberReachBindLimit();
		void doEventVerifyFailReachLimited();
		void doEventVerifyCodeSendFailed(int errorCode);
		void doEventVerifyFailed();
		void doEventHasBinded();
		void doEventBindFailLock();
	}
	
	/**
	 * This getter, and the plain getters and requests below it, pass straight through to the
	 * TelephoneVerify singleton with no caching or checks, so they return whatever it reports at
	 * call time.
	 */
	public boolean CheckPass(){
		return TelephoneVerify.Instance().CheckPass();
	}
	
    /**
     * An unknown port makes get return null and invoke throw NullPointerException. That exception,
     * and any exception a handler throws (such as NumberFormatException), is caught and only
     * printed.
     */
    public void DoMessageProcess(String port, String[] parm) {
        try {
            Method m = null;
            // Wraps the array as one argument, so reflection passes it as the single String[]
            // parameter instead of spreading its elements.
            Object[] params = { parm }; // here your parameters
            m = messageHandlers.get(port);
            // Runs on the singleton rather than on this, matching where the static Callback is
            // read.
            m.invoke(TelephoneVerifyPlatform.Instance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * calcalute the lock status of verify fail
	 * @return if true , means locking
	 */
	public boolean GetAccountVerifyLockStatus(){
		return TelephoneVerify.Instance().GetAccountVerifyLockStatus();
	}
	
	public String [] GetAreaCodeList(){
		return TelephoneVerify.Instance().GetAreaCodeList();
	}
	
	/**
	 * remaining bind count
	 */
	public int GetBindCodeRemainingCount(){
		return TelephoneVerify.Instance().GetBindCodeRemainingCount();
	}
	
	/**
	 * bind failed count
	 */
	public int GetBindFailCount(){
		return TelephoneVerify.Instance().GetBindFailCount();
	}
	
	public int GetBindFailHistory(){
		return TelephoneVerify.Instance().GetBindFailHistory();
	}

	/**
	 * bind fail time
	 */
	public long GetBindFailTime(){
		return TelephoneVerify.Instance().GetBindFailTime();
	}

	/**
	 * get binded phone number
	 */
	public String GetBoundPhoneNumber(){
		return TelephoneVerify.Instance().GetBoundPhoneNumber();
	}
	
	/**
	 * calcalute the daily lock status
	 * @return if true , means locking
	 */
	public boolean GetDailyLockStatus(){
		return TelephoneVerify.Instance().GetDailyLockStatus();
	}

	/**
	 * calcalute the lock status of bind fail
	 * @return if true , means locking
	 */
	public boolean GetLockStatus(){
		return TelephoneVerify.Instance().GetLockStatus();
	}
	
	/**
	 * get pass time
	 */
	public long GetPassTime(){
		return TelephoneVerify.Instance().GetPassTime();	
	}

	/**
	 * get verify code expiry time
	 */
	public long GetVerifyCodeExpiryTime(){
		return TelephoneVerify.Instance().GetVerifyCodeExpiryTime();
	}
	
	/**
	 * if has bind
	 * @return if has bind 
	 */
	public boolean IsBind(){
		return TelephoneVerify.Instance().IsBind();
	}
	
	public boolean IsWaitToVerify(){
		return TelephoneVerify.Instance().IsWaitToVerify();
	}
	
	/**
	 * check waiting status
	 * @return true => waiting verify status
	 */
	public boolean IsWaitingStatus(){
		return TelephoneVerify.Instance().IsWaitingStatus();	
	}
	
	public void MsgProcessSendTelephoneVerifyStatus(String[] param){

	}


	/**
	 * 0 in param[0] means success; any other number goes to doEventBindFailed unchanged, so "6"
	 * gives doEventBindFailed(6). A missing or non-numeric first field throws before any callback
	 * runs.
	 */
	public void MsgProcessBindResult(String[] param){
		int errorCode = Integer.parseInt(param[0]);
		
		if(errorCode == 0){
			if(Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindSucceeded");
			else
				Callback.doEventBindSucceeded();
		}else{
			if(Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailed");
			else
				Callback.doEventBindFailed(errorCode);
		}
		
	}
	
	/**
	 * Same rule as the bind result: 0 fires the success event, and any other code is passed to
	 * doEventRequestPassFailed.
	 */
	public void MsgProcessRequestPassResult(String[] param){
		int errorCode = Integer.parseInt(param[0]);
		
		if(errorCode == 0){
			if(Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassSucceeded");
			else
				Callback.doEventRequestPassSucceeded();
		}else{
			if(Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassFailed");
			else
				Callback.doEventRequestPassFailed(errorCode);
		}
	}
	

    public void MsgProcessSendVerifyCodeResult(String[] param) {
        int errorCode = Integer.parseInt(param[0]);
        // Extra detail code, used only by the send-failed branch; it stays 0 when the reply has no
        // second field or the field is empty.
        int value = 0;
        
        // Example: {"5", "17"} leads to doEventVerifyCodeSendFailed(17), while {"5"} or {"5", ""}
        // leads to doEventVerifyCodeSendFailed(0).
        if(param.length > 1 && !param[1].isEmpty()){
        	value = Integer.parseInt(param[1]);
        }

        // Codes are matched against the STATUS constants; 4, 7 and any unlisted code fall through
        // with no event and no log line.
        if (errorCode == 0) {
            if (Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeReady");
            else
                Callback.doEventVerifyCodeReady();
        } else if (errorCode == TelephoneVerifyPlatform.STATUS_TELEPHONE_NUMBER_REACH_BIND_LIMIT) {
            if (Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberReachBindLimit");
            else
                Callback.doEventTelephoneNumberReachBindLimit();
        } else if (errorCode == TelephoneVerifyPlatform.STATUS_ACCOUNT_HAS_PHONE_VERIFIED) {
            if (Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberRepeat");
            else
                Callback.doEventAccountHasTelephoneVerified();
        } else if (errorCode == TelephoneVerifyPlatform.STATUS_VERIFY_FAIL_REACH_LIMITED) {
            if (Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyFailReachLimited");
            else
                Callback.doEventVerifyFailReachLimited();
        } else if (errorCode == TelephoneVerifyPlatform.STATUS_VERIFY_CODE_SEND_FAIL) {
            if (Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeSendFailed");
            else
                Callback.doEventVerifyCodeSendFailed(value);
        } else if (errorCode == TelephoneVerifyPlatform.STATUS_VERIFY_FAIL) {
            if (Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyFailed");
            else
                Callback.doEventVerifyFailed();
        } else if (errorCode == TelephoneVerifyPlatform.STATUS_VERIFY_CODE_EXIST) {
            if (Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeExist");
            else
                Callback.doEventVerifyCodeExist();
        }
    }
	
	/**
	 * The status is returned unchanged after the timeout event, so callers get both the event and
	 * the raw 3. Here 3 is compared as a plain number, whereas in send-code replies 3 matches
	 * STATUS_ACCOUNT_HAS_PHONE_VERIFIED, so the same number means different things in the two
	 * places.
	 */
	public int RequestPassVerify(String verifyCode){
		int statusID = TelephoneVerify.Instance().RequestPassVerify(verifyCode);
		
		// 3 : verify code timeout
		if(statusID == 3){
			if(Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			else
				Callback.doEventVerifyCodeTimeout();
		}
		
		return statusID;
	}
	
	/**
	 * can use this api to bind phone number 
	 * request phone verify code & number input parameter bind 
	 * @return status code
	 */
	public int RequestSendVerifyCode(String phoneNumber){
		// Only two codes fire events: 4 (STATUS_ENTITY_CREATE_FAIL) fires doEventHasBinded and 5
		// (STATUS_VERIFY_CODE_SEND_FAIL) fires doEventBindFailLock; success and other codes are
		// returned with no event.
		int errorCode = TelephoneVerify.Instance().RequestSendVerifyCode(phoneNumber);
		
		// While Callback is null an error is logged on every call, whatever the code, including
		// success.
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback StartTelephoneBind");
		else
			if(errorCode == TelephoneVerifyPlatform.STATUS_ENTITY_CREATE_FAIL){
				Callback.doEventHasBinded();
			}
			else if(errorCode == TelephoneVerifyPlatform.STATUS_VERIFY_CODE_SEND_FAIL){
				Callback.doEventBindFailLock();
			}
				
		return errorCode;
	}
	
	/**
	 * request server to update account status
	 */
	public int RequestTelephoneVerifyPass(){
		return TelephoneVerify.Instance().RequestTelephoneVerifyPass();
	}
	
	public void RequestTelephoneVerifyStatus(){
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
	}
	
	/**
	 * request verify code 
	 * @return status code
	 */
	public int RequestVerify(String verifyCode){
		// Same timeout handling as RequestPassVerify, with the code sent through RequestVerify
		// instead.
		int statusID = TelephoneVerify.Instance().RequestVerify(verifyCode);
		
		// 3 : verify code timeout
		if(statusID == 3){
			if(Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			else
				Callback.doEventVerifyCodeTimeout();
		}
		
		return statusID;
	}
	
	/**
	 * show bound toast msg
	 */
	public void ShowBoundToastMsg(){
		TelephoneVerify.Instance().ShowBoundToastMsg();
	}
	
	/**
	 * show lock toast msg
	 */
	public void ShowLockToastMsg(){
		TelephoneVerify.Instance().ShowLockToastMsg();
	}
	
	public void TestServerSMSContent(String phoneNumber){
		TelephoneVerify.Instance().TestServerSMSContent(phoneNumber);
	}
	
	public TelephoneVerifyPlatform(){
		// All handlers are registered in one try block, so a failed lookup skips every
		// registration after it. If the second method name is missing, ports 2, 3 and 4 stay
		// unmapped and their replies fail in DoMessageProcess.
		messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
		
			try {
				// getMethod finds only public methods, so each handler must stay public and keep
				// its exact name and String[] parameter.
				messageHandlers.put(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod("MsgProcessSendTelephoneVerifyStatus", String[].class));
				messageHandlers.put(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod("MsgProcessBindResult", String[].class));
				messageHandlers.put(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, getClass().getMethod("MsgProcessRequestPassResult", String[].class));
				messageHandlers.put(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod("MsgProcessSendVerifyCodeResult", String[].class));
						
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
	}
}

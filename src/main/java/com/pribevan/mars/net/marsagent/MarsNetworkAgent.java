/*
 * Maps integer protocol ids to ready-made NetworkProtocol request objects for the inherited
 * NetworkRequestManager. The class also holds the status codes, protocol ids, option flags and key
 * strings that go with those requests. The constructor passes the url to the superclass and
 * registers a fixed group of ids in the inherited noLoginCmds collection. After that, buildRequest
 * turns an ordinary id into a new protocol object, and buildAdditionalRequest does the same for
 * the one id that also carries a handle. Each object is constructed with 1002, and many get a
 * progress or message text before they are returned. An id with no matching case comes back as
 * null from either builder.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkProtocol;
import com.pribevan.mars.core.net.NetworkRequestManager;
import com.pribevan.mars.net.marsagent.cast.AdditionalProtocols;
import com.pribevan.mars.net.marsagent.protocol.AskUserRuleInner;
import com.pribevan.mars.net.marsagent.cast.AskUserRuleOuter;
import com.pribevan.mars.net.marsagent.cast.RequestSettings;
import com.pribevan.mars.net.marsagent.protocol.RequestUploadSessionKey;
import com.pribevan.mars.net.marsagent.cast.SendLogToServer;
import com.pribevan.mars.net.marsagent.protocol.SetNickname;
import com.pribevan.mars.net.marsagent.cast.SyncPgsData;
import com.pribevan.mars.net.marsagent.cast.response.CheckIsRobot;
import com.pribevan.mars.net.marsagent.cast.response.ForgotMobileMailAccount;
import com.pribevan.mars.net.marsagent.cast.response.HashedAccountLoginResponse;
import com.pribevan.mars.net.marsagent.cast.response.LoginMobileMailAccount;
import com.pribevan.mars.net.marsagent.protocol.account.LoginOneClick;
import com.pribevan.mars.net.marsagent.protocol.account.LoginOneClickV2;
import com.pribevan.mars.net.marsagent.cast.response.LoginPlatform;
import com.pribevan.mars.net.marsagent.cast.response.LoginPlatformV2;
import com.pribevan.mars.net.marsagent.protocol.account.LoginPlayerId;
import com.pribevan.mars.net.marsagent.protocol.account.ModifyMobileMailAccountPassword;
import com.pribevan.mars.net.marsagent.cast.response.ModifyPasswordResponse;
import com.pribevan.mars.net.marsagent.protocol.account.QuickLogin;
import com.pribevan.mars.net.marsagent.cast.response.RequestBindPlatform;
import com.pribevan.mars.net.marsagent.cast.response.RequestMobileMailAccount;
import com.pribevan.mars.net.marsagent.protocol.account.ResetPasswordAccount;
import com.pribevan.mars.net.marsagent.cast.response.SendVerifyMessageResponse;
import com.pribevan.mars.net.marsagent.cast.response.UnbindPlatformResponse;
import com.pribevan.mars.net.marsagent.cast.response.VerifyMessageAndLogin;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingClientConsume;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingClientConsumeRepair;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingClientCreate;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingClientGetOrderList;
import com.pribevan.mars.net.marsagent.protocol.billing.BillingClientVerify;
import com.pribevan.mars.net.marsagent.protocol.billing.CreateBillingOrder;
import com.pribevan.mars.net.marsagent.protocol.billing.GetGoodsList;
import com.pribevan.mars.net.marsagent.protocol.billing.GppCheckOrderInfo;
import com.pribevan.mars.net.marsagent.protocol.billing.GppClaimOrder;
import com.pribevan.mars.net.marsagent.protocol.billing.RequestAllProductId;
import com.pribevan.mars.net.marsagent.protocol.billing.RequestBillingVerify;
import com.pribevan.mars.net.marsagent.protocol.billing.RequestUjOrder;
import com.pribevan.mars.net.marsagent.protocol.billing.RequestUjOrderList;
import com.pribevan.mars.net.marsagent.protocol.billing.RequestWebBillingToken;
import com.pribevan.mars.net.marsagent.protocol.erolabs.EroLabsConfirmOrder;
import com.pribevan.mars.net.marsagent.protocol.erolabs.EroLabsRequestOrderList;
import com.pribevan.mars.net.marsagent.protocol.erolabs.EroLabsRequestPurchase;
import com.pribevan.mars.net.marsagent.protocol.erolabs.EroLabsUpdateEcoin;
import com.pribevan.mars.net.marsagent.protocol.mail.RequestDoMailBind;
import com.pribevan.mars.net.marsagent.cast.mail.RequestMailContentData;
import com.pribevan.mars.net.marsagent.cast.mail.RequestMailVerifyStatus;
import com.pribevan.mars.net.marsagent.cast.mail.RequestMailVerifyCode;
import com.pribevan.mars.net.marsagent.protocol.mojoy.RequestDoMojoyMailBind;
import com.pribevan.mars.net.marsagent.protocol.mojoy.RequestMojoyMailVerifyStatus;
import com.pribevan.mars.net.marsagent.protocol.mojoy.RequestSendMojoyMailBind;
import com.pribevan.mars.net.marsagent.protocol.onestore.OneStoreCreateOrder;
import com.pribevan.mars.net.marsagent.protocol.onestore.OneStoreRequestAllProductId;
import com.pribevan.mars.net.marsagent.protocol.onestore.OneStoreRequestUjOrderList;
import com.pribevan.mars.net.marsagent.protocol.onestore.OneStoreVerifyOrder;
import com.pribevan.mars.net.marsagent.protocol.telephone.RequestDoTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.protocol.telephone.RequestStartTelephoneBind;
import com.pribevan.mars.net.marsagent.protocol.telephone.RequestTelephoneBind;
import com.pribevan.mars.net.marsagent.protocol.telephone.RequestTelephoneSmsData;
import com.pribevan.mars.net.marsagent.protocol.telephone.RequestTelephoneVerifyAreaCode;
import com.pribevan.mars.net.marsagent.protocol.telephone.RequestTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.protocol.telephone.RequestTelephoneVerifyStatus;

/**
 * Supplies only the constructor and the two builder overrides. The class declares no instance
 * fields, so all mutable state, noLoginCmds included, belongs to NetworkRequestManager.
 */
public class MarsNetworkAgent extends NetworkRequestManager {

    /**
     * STATUS_SUCCESS is 0 and every other status constant in this class is non-zero, so testing
     * for zero separates success from any listed failure code.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_GET_PASSWORD_ENTITY_FAIL = 1;
    /**
     * 密碼輸入錯誤
     */
    public static final int STATUS_CHECK_PASSWORD_FAIL = 2;
    /**
     * 暫時封鎖
     */
    public static final int STATUS_BLOCKED_TEMPORARILY = 3;
    /**
     * 結構錯誤
     */
    public static final int STATUS_PARAM_ERROR = 4;
    /**
     * 認證失敗
     */
    public static final int STATUS_AUTH_FAIL = 5;
    /**
     * ユーザーはロックされました
     */
    public static final int STATUS_ACCOUNT_IS_LOCKED = 6;
    /**
     * 用户账号重设中, 需要一定时间处理
     * 收到此status表示请等一段时间再试
     */
    public static final int STATUS_ACCOUNT_IS_RESET = 7;

    /**
     * Facebook Token無効
     */
    public static final int STATUS_FACEBOOK_NOT_AUTH = 190;

    /**
     * The failure codes fall into blocks that share their leading digits: 41001–41010 here,
     * 36001–36011, 71001–71004 and 67001 onward below. None of the status constants is used as a
     * switch label, so the compiler would not reject a duplicate number; a reused value would
     * silently alias two meanings.
     */
    public static final int STATUS_INPUT_PARAMS_ERROR = 41001;
    public static final int STATUS_PARAM_COUNT_ERROR = 41002;
    public static final int STATUS_GET_ACCOUNT_ID_FAIL = 41003;
    public static final int STATUS_GET_PLATFORM_MGR_EXCEPTION = 41004;
    public static final int STATUS_GET_UNKNOWN_EXCEPTION = 41005;
    public static final int STATUS_GET_NETWORK_ERROR = 41006;
    public static final int STATUS_GET_NET_RESPONSE_ERROR = 41007;
    public static final int STATUS_GET_SERVICE_ERROR = 41008;
    public static final int STATUS_PLAYER_NOT_LOGIN = 41009;
    public static final int STATUS_TOO_MANY_REQUEST = 41010;

    /**
     * Bind and unbind results form the 36 block, numbered from 36001 to 36011 in declaration
     * order.
     */
    public static final int STATUS_INPUT_BIND_PARAMS_ERROR = 36001;
    public static final int STATUS_PARAM_BIND_COUNT_ERROR = 36002;
    public static final int STATUS_ALREADY_BIND = 36003;
    public static final int STATUS_UNKNOWN_BIND_OPTION = 36004;
    public static final int STATUS_CREATE_PLAYER_ENTITY_FAIL = 36005;
    public static final int STATUS_EXECUTE_FUNCTION_FAIL = 36006;
    public static final int STATUS_ALREADY_BIND_OTHER = 36007;
    public static final int STATUS_UNBIND_ACCOUNT_NOT_MATCH = 36008;
    public static final int STATUS_UNBIND_UID_NOT_MATCH = 36009;
    public static final int STATUS_NOT_BIND = 36010;
    public static final int STATUS_BIND_ACCOUNT_ALREADY_BIND_OTHER_SNS = 36011;

    /**
     * Password and player-id results form the 71 block, from 71001 to 71004.
     */
    public static final int STATUS_PASSWORD_FORMAT_INVALID = 71001;
    public static final int STATUS_PASSWORD_NOT_MATCH = 71002;
    public static final int STATUS_PASSWORD_IS_EMPTY = 71003;
    public static final int STATUS_PLAYER_ID_NOT_EXISTS = 71004;

    /**
     * Order and billing results form the 67 block. Before adding a code, check the whole run for a
     * free number, because the values are assigned by hand.
     */
    public static final int STATUS_UNKNOWN_ACTION = 67001;
    public static final int STATUS_GET_PARAMS_FOR_CREATE_ORDER_FAIL = 67002;
    public static final int STATUS_GET_ITEM_INFO_FAIL = 67003;
    public static final int STATUS_UNKNOWN_PLATFORM = 67004;
    public static final int STATUS_CREATE_UJ_ORDER_FAIL = 67005;
    public static final int STATUS_ORDER_ALREADY_EXISTS = 67006;
    public static final int STATUS_CREATE_ENTITY_FAIL = 67007;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_ANDROID_ORDER_FAIL = 67008;
    public static final int STATUS_ORDER_NOT_FOUND = 67009;
    public static final int STATUS_GET_ENTITY_FAIL = 67010;
    public static final int STATUS_PRODUCT_ID_NOT_MATCH = 67011;
    public static final int STATUS_BUYER_PLAYER_ID_NOT_MATCH = 67012;
    public static final int STATUS_UPDATE_UJ_ORDER_FAIL = 67013;
    public static final int STATUS_OFFER_PRODUCT_FAIL = 67014;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_ORDER_FAIL = 67015;
    public static final int STATUS_GET_PARAMS_FOR_UPDATE_ORDER_FAIL = 67016;
    public static final int STATUS_CHECK_SIGNATURE_FAIL = 67017;
    public static final int STATUS_ALREADY_OFFER_PRODUCT = 67018;
    public static final int STATUS_UJ_ORDER_ID_IS_EMPTY = 67019;
    public static final int STATUS_LOAD_ORDER_LIST_FAIL = 67020;
    public static final int STATUS_GET_ALL_PRODUCT_ID_FAIL = 67021;
    public static final int STATUS_GOOGLE_RSA_KEY_NOT_MATCH = 67022;
    public static final int STATUS_CHARACTER_NOT_EXIST = 67023;
    public static final int STATUS_LOAD_CHARACTER_DATA_LIST_FAIL = 67024;
    public static final int STATUS_GET_PARAMS_FOR_GET_ORDER_LIST_FAIL = 67025;
    public static final int STATUS_MISS_SOME_CHARACTER_DATA = 67026;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_SUBSCRIPTION_FAIL = 67027;
    public static final int STATUS_LOAD_SUBSCRIPTION_LIST_FAIL = 67028;
    public static final int STATUS_SUBSCRIPTION_ALREADY_EXISTS = 67029;
    public static final int STATUS_PAY_PRODUCT_ID_IS_EMPTY = 67030;
    public static final int STATUS_RENEWABLE_SUBSCRIPTION_NOT_FOUND = 67031;
    public static final int STATUS_PLAYER_ID_IS_EMPTY = 67032;
    public static final int STATUS_COME_FROM_BAN_COUNTRY = 67033;
    public static final int STATUS_GET_BILLING_ORDER_LIST_ENTITY_FAILED = 67034;
    public static final int STATUS_INVALID_ITEM = 67035;
    public static final int STATUS_ALREADY_IN_BILLING_LIST = 67036;
    public static final int STATUS_COME_FROM_BAN_IP = 67037;
    public static final int STATUS_SERVER_FORCE_CONSUME = 67038;
    public static final int STATUS_BILLING_NOT_READY = 67039;
    public static final int STATUS_GET_ITEM_ID_FAIL = 67040;
    public static final int STATUS_CREATE_HANDLE_LOST_GOLD_EVENT = 67041;
    public static final int STATUS_THIRD_WEB_API_NO_RESPONSE = 67044;
    public static final int STATUS_THIRD_WEB_API_ERROR_RESPONSE = 67045;

    /**
     * Every id that appears as a case label in buildRequest must stay distinct, because Java
     * rejects a switch with two equal case constants. The ids are not declared in numeric order;
     * for example, 34 is declared after 44, 70 after 105, and 111 before 110. Scan the whole list
     * before picking a new number.
     */
    public static final int PROTOCOL_REQUEST_SETTINGS = 0;
    public static final int PROTOCOL_LOGIN_QUICKLOGIN = 1;
    public static final int PROTOCOL_LOGIN_ONECLICK = 2;
    public static final int PROTOCOL_LOGIN_ONECLICK_V2 = 3;
    public static final int PROTOCOL_LOGIN_PLAYERID = 4;
    public static final int PROTOCOL_LOGIN_PLATFORM = 5;
    public static final int PROTOCOL_SEND_LOGTOSERVER = 6;
    public static final int PROTOCOL_REQUEST_BINDPLATFORM = 7;
    public static final int PROTOCOL_LOGIN_PLATFORMV2 = 8;
    public static final int PROTOCOL_LOGIN_SESSION = 9;

    public static final int PROTOCOL_REQUEST_UJORDER = 10;
    public static final int PROTOCOL_REQUEST_BILLING_VERIFY = 11;
    public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST = 12;//所有UJ訂單
    public static final int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 13;
    public static final int PROTOCOL_MODIFY_PLAYERID_PASSWORD = 14;//ModifyPassword
    public static final int PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET = 15;//ujwebbillingCreate
    public static final int PROTOCOL_NICKNAME_SET = 16;
    public static final int PROTOCOL_REQUEST_SUBSCRIPTION_VERIFY = 17;
    public static final int PROTOCOL_REQUEST_UNBINDPLATFORM = 18;

    // 電話認證
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS = 25;//RequestTelephoneVerifyStatus
    public static final int PROTOCOL_REQUEST_START_TELEPHONE_BIND = 26;//RequestStartTelephoneBind
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_BIND = 27;//RequestTelephoneBind
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS = 28;//RequestTelephoneVerifyPass
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS = 29;//RequestDoTelephoneVerifyPass
    /**
     * PROTOCOL_REQUEST_UPLOAD_SESSION_KEY maps to RequestUploadSessionKey in buildRequest, and
     * that case sets no progress text.
     */
    public static final int PROTOCOL_REQUEST_UPLOAD_SESSION_KEY = 30;//RequestUploadSessionKey

    /**
     * 簡訊認證請求
     */
    public static final int PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE = 35;
    /**
     * 簡訊認證request
     */
    public static final int PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN = 36;

    /**
     * Both GPP ids are missing from noLoginCmds. Only the claim id shows the "VerifyOrder"
     * progress text.
     */
    public static final int PROTOCOL_GPP_CHECK_ORDER_INFO = 37;
    public static final int PROTOCOL_GPP_CLAIM_ORDER = 38;
    /**
     * MSDK查詢user rule
     */
    public static final int PROTOCOL_ASK_USER_RULE_OUTER = 39;
    /**
     * 接受user rule
     */
    public static final int PROTOCOL_ASK_USER_RULE_INNER = 40;

    /**查詢OneStore Order Data*/
    public static final int PROTOCOL_ONESTORE_CREATE_ORDER = 41;
    /**驗證OneStore Order ID*/
    public static final int PROTOCOL_ONESTORE_VERIFY_ORDER = 42;
    /**
     * The OneStore ids 41–44 reuse the same progress keys as their general counterparts:
     * "RequestUJOrder" for creating an order and "VerifyOrder" for verifying one.
     */
    public static final int PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST = 43;
    public static final int PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID = 44;

    /**
     * Declared out of numeric order, between 44 and 80. It is registered in noLoginCmds, while the
     * other ids in the 80–85 run are not, apart from 84.
     */
    public static final int PROTOCOL_TL_CHECK_IS_ROBOT = 34;//CheckIsRobot
    /**
     * MAILスレッド検証ステータス取得
     */
    public static final  int PROTOCOL_REQUEST_MAIL_VERIFY_STATUS = 80;//RequestMailVerifyStatus
    /**
     * メール送信
     */
    public static final  int PROTOCOL_REQUEST_SEND_MAIL_BIND = 81;//RequestMailVerifyCode
    /**
     * The run from 80 to 85 mixes mail and telephone requests. Only 84 is in noLoginCmds.
     */
    public static final  int PROTOCOL_REQUEST_DO_MAIL_BIND = 82;//RequestDoMailBind
    public static final  int PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE = 83;//RequestTelephoneVerifyAreaCode
    public static final  int PROTOCOL_REQUEST_TELEPHONE_SMS_DATA = 84;//RequestTelephoneSmsData
    public static final  int PROTOCOL_REQUEST_MAIL_CONTENT_DATA = 85;//RequestMailContentData

    /**
     * The client billing ids use 50, 51 and 53–55; 52 is not assigned in this class.
     */
    public static final int PROTOCOL_BILLING_CLIENT_VERIFY = 50;
    public static final int PROTOCOL_BILLING_CLIENT_CONSUME= 51;

    public static final int PROTOCOL_BILLING_CLIENT_CREATE = 53;
    public static final int PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST= 54;
    public static final int PROTOCOL_BILLING_CLIENT_CONSUME_REPAIR = 55;

    public static final int PROTOCOL_STOREKIT_VERIFY = 60;
    public static final int PROTOCOL_STOREKIT_CONSUME = 61;
    public static final int PROTOCOL_STOREKIT_PRODUCT_ID = 62;
    public static final int PROTOCOL_STOREKIT_CREATE = 63;
    public static final int PROTOCOL_STOREKIT_GET_ORDER_LIST = 64;

    /**
     * 通用
     */
    public static final int PROTOCOL_CREATE_BILLING_ORDER = 105;
    /**
     * Declared under the general heading with 105, although its value is 70.
     */
    public static final int PROTOCOL_GET_GOODS_LIST = 70;

    /**
     *MobileMailAccount
     */
    public static final  int PROTOCOL_LOGIN_MOBILEMAILACCOUNT = 101;//LoginMobileMailAccount
    /**
     * Of the mobile-mail account ids, 101, 102 and 104 are added to noLoginCmds, but 103, the
     * password change, is not.
     */
    public static final  int PROTOCOL_REQUEST_MOBILEMAILACCOUNT = 102;//RequestMobileMailAccount
    public static final  int PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD = 103;//ModifyMobileMailAccountPassword
    public static final  int PROTOCOL_FORGOT_MOBILEMAILACCOUNT = 104;//ForgotMobileMailAccount

    /**
     * 111 is declared before 110. The two values sit next to each other but belong to unrelated
     * requests.
     */
    public static final  int PROTOCOL_RESET_ACCOUNT = 111;//ResetPasswordAccount

    // pgs sync
    public static final int PROTOCOL_SYNC_PGS_DATA = 110;

    /**
     * メール送信
     */
    public static final  int PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS = 112;//RequestMojoyMailVerifyStatus
    /**
     * The Mojoy mail ids 112–114 follow the same pattern as the mail ids 80–82 in buildRequest:
     * the status query shows no progress, sending uses "NowLoading", and binding uses "Authing".
     */
    public static final  int PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND = 113;//RequestSendMojoyMailBind
    public static final  int PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND = 114;//RequestDoMojoyMailBind

    /**購買成立後向伺服器要求訂單資訊*/
    public static final int PROTOCOL_EROLABS_REQUEST_PURCHASE = 115;
    /**向伺服器要求訂單清單資訊*/
    public static final int PROTOCOL_EROLABS_REQUEST_ORDER_LIST = 116;
    /**通知伺服器，調整ECoin*/
    public static final int PROTOCOL_EROLABS_UPDATE_ECOIN = 117;
    /**確認訂單狀態*/
    public static final int PROTOCOL_EROLABS_CONFIRM_ORDER = 118;


    /**
     * 999 has no case in buildRequest. Only buildAdditionalRequest builds it, and that is the one
     * path that passes a handle along.
     */
    public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;


    /**
     * -1 lies below every protocol id declared here, all of which are 0 or greater, and below
     * every flag value. It cannot collide with any of them.
     */
    public static final int NONE = -1;

    /**
     * BIND_NO_REPLACE/BIND_OLD_ACCOUNT/BIND_NEW_ACCOUNT and
     * NO_REPLACE/CHOICE_OLD_ACCOUNT/CHOICE_NOW_ACCOUNT use the same values 0, 1 and 2. A constant
     * from one set compares equal to the member at the same position in the other, so the compiler
     * cannot catch a mix-up between the two sets.
     */
    public static final int BIND_NO_REPLACE = 0;//没有重复账号
    public static final int BIND_OLD_ACCOUNT = 1;
    public static final int BIND_NEW_ACCOUNT = 2;

    public static final int NO_REPLACE = 0;//没有重复账号
    public static final int CHOICE_OLD_ACCOUNT = 1;
    public static final int CHOICE_NOW_ACCOUNT = 2;

    /**
     * The three SNS modes are 0, 1 and 2, the same numbers as the bind-choice flags above, so they
     * are told apart only by which constant a caller uses.
     */
    public static final int SNS_LOGIN = 0;
    public static final int SNS_BIND = 1;
    public static final int SNS_UNBIND = 2;


    /**
     * The OS values start at 1; no constant here has the value 0.
     */
    public static final int OS_ANDROID = 1;
    public static final int OS_IOS = 2;

    //與伺服器相關的資料定義
    public static final String POSTJS = "p";
    /**
     * All these keys are compile-time String constants, so Java copies their values into every
     * class that uses them. A changed value reaches those classes only when they are recompiled.
     */
    public static final String POSTEN = "e";
    public static final String JDKEY_OS = "os";
    public static final String JDKEY_PROFPHP = "profphp";
    public static final String JDKEY_DEBUG_REQ_COUNTER = "drc";
    public static final String JDKEY_SETTING_VERSION = "setting_version";
    public static final String JDKEY_BUNDLE_VERSION = "bundle_version";
    public static final String JDKEY_BUNDLE_NAME = "bundle_name";
    /**
     * The key strings are plain lowercase words, except for "bigQuery" and "SVRCB", which keep
     * their mixed and upper case. The exact spelling of each value matters wherever the string is
     * matched.
     */
    public static final String JDKEY_PASSKEYS = "keys";
    public static final String JDKEY_UJACCOUNT = "ujaccount";
    public static final String JDKEY_UJPASSWORD = "ujpassword";
    public static final String JDKEY_PASSWORD = "password";
    public static final String JDKEY_MOBILEMAILACCOUNT = "mobilemailaccount";
    public static final String JDKEY_MOBILEMAILPASSWORD = "mobilemailpassword";
    public static final String JDKEY_NEW_MOBILEMAILPASSWORD = "newmobilemailpassword";
    public static final String JDKEY_SESSION = "session";
    public static final String JDKEY_STATUS = "status";
    public static final String JDKEY_ERROR = "error";
    public static final String JDKEY_DATA = "data";
    public static final String JDKEY_CMD = "cmd";
    public static final String JDKEY_REPLY = "reply";
    public static final String JDKEY_USERIP = "ip";

    public static final String JDKEY_BIGQ = "bigQuery";

    /**
     * JDKEY_GMCMD, JDKEY_BATCH_CMD_LIST and JDKEY_BATCH_CMD_COUNT use the strings "cmdstr", "cmds"
     * and "count", which are separate from JDKEY_CMD's "cmd".
     */
    public static final String JDKEY_GMCMD = "cmdstr";
    public static final String JDKEY_BATCH_CMD_LIST = "cmds";
    public static final String JDKEY_BATCH_CMD_COUNT = "count";

    public static final String JDKEY_SVRCB = "SVRCB";

    /**
     * "newujpassword" is the new-password key paired with JDKEY_UJPASSWORD. The mobile-mail flow
     * uses its own pair, "mobilemailpassword" and "newmobilemailpassword".
     */
    public static final String JDKEY_NEWPASSWORD = "newujpassword";

    /**
     * super(url) is the first statement, as Java requires, so the superclass constructor has
     * finished before the adds below use the inherited noLoginCmds.
     */
    public MarsNetworkAgent(String url) {
        super(url);
        // protocols that may be sent before the player has logged in
        noLoginCmds.add(PROTOCOL_LOGIN_QUICKLOGIN);
        // Every login id from 1 to 9 is registered here except 6, 7 and 8's neighbours that are
        // not logins. Id 6 (PROTOCOL_SEND_LOGTOSERVER) and id 7 (PROTOCOL_REQUEST_BINDPLATFORM)
        // are not added anywhere in this constructor.
        noLoginCmds.add(PROTOCOL_LOGIN_ONECLICK);
        noLoginCmds.add(PROTOCOL_LOGIN_ONECLICK_V2);
        noLoginCmds.add(PROTOCOL_LOGIN_PLAYERID);
        noLoginCmds.add(PROTOCOL_LOGIN_PLATFORM);
        noLoginCmds.add(PROTOCOL_LOGIN_PLATFORMV2);
        noLoginCmds.add(PROTOCOL_LOGIN_SESSION);
        noLoginCmds.add(PROTOCOL_ASK_USER_RULE_OUTER);
        noLoginCmds.add(PROTOCOL_ASK_USER_RULE_INNER);
        // These three mobile-mail ids are registered, but
        // PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD is not.
        noLoginCmds.add(PROTOCOL_LOGIN_MOBILEMAILACCOUNT);
        noLoginCmds.add(PROTOCOL_REQUEST_MOBILEMAILACCOUNT);
        noLoginCmds.add(PROTOCOL_FORGOT_MOBILEMAILACCOUNT);

        // The second group adds settings, the robot check, the SMS send and SMS login pair, the
        // PGS sync and telephone SMS data. No billing id and no other telephone id is added in
        // this constructor.
        noLoginCmds.add(PROTOCOL_REQUEST_SETTINGS);
        noLoginCmds.add(PROTOCOL_TL_CHECK_IS_ROBOT);
        noLoginCmds.add(PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE);
        noLoginCmds.add(PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN);
        noLoginCmds.add(PROTOCOL_SYNC_PGS_DATA);
        noLoginCmds.add(PROTOCOL_REQUEST_TELEPHONE_SMS_DATA);
    }

    /**
     * Only 999 yields an object: an AdditionalProtocols built with 1002 and the caller's handle,
     * passed through unchanged. Every other id leaves the switch without a match and reaches the
     * final return null.
     */
    @Override
    public NetworkProtocol buildAdditionalRequest(int protocolId, int handle) {
        // The switch has one case and no default. A new id needs its own case that returns its
        // object here.
        switch (protocolId) {
            case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
                return new AdditionalProtocols(1002, handle);
        }
        // Example: buildAdditionalRequest(0, 5) matches no case and returns null, even though
        // buildRequest(0) returns a RequestSettings.
        return null;
    }

    /**
     * Every call creates a new object, so two calls with the same id never share one. retPro is
     * assigned in exactly one case, and optionally given a progress or message text, before break
     * ends the switch. For example, buildRequest(5) returns a LoginPlatform carrying the "Authing"
     * resource text, while buildRequest(999) returns null.
     */
    @Override
    public NetworkProtocol buildRequest(int protocolId) {
        // Starting from null is what makes an id without a case return null rather than fail to
        // compile on an unassigned variable.
        NetworkProtocol retPro = null;
        // Each case ends in break. Without one, control would fall into the next case and replace
        // retPro with that case's object and text.
        switch (protocolId) {
            case PROTOCOL_REQUEST_SETTINGS:
                // Many cases, this one included, set no progress text and return the bare object.
                retPro = new RequestSettings(1002);
                break;
            case PROTOCOL_LOGIN_QUICKLOGIN:
                retPro = new QuickLogin(1002);
                // showProgress is called on the new object before it is returned, so the text
                // travels with this request. Quick login and session login use "NowLogining",
                // one-click and player-id logins use "GetingUserData", and platform logins use
                // "Authing".
                retPro.showProgress(UjTools.GetStringResource("NowLogining"));
                break;
            case PROTOCOL_LOGIN_ONECLICK:
                retPro = new LoginOneClick(1002);
                retPro.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_ONECLICK_V2:
                retPro = new LoginOneClickV2(1002);
                retPro.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_PLAYERID:
                retPro = new LoginPlayerId(1002);
                retPro.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_PLATFORM:
                retPro = new LoginPlatform(1002);
                retPro.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_PLATFORMV2:
                retPro = new LoginPlatformV2(1002);
                retPro.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_SESSION:
                // PROTOCOL_LOGIN_SESSION (9) maps to HashedAccountLoginResponse, a class from the
                // cast.response package.
                retPro = new HashedAccountLoginResponse(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLogining"));
                break;
            case PROTOCOL_SEND_LOGTOSERVER:
                retPro = new SendLogToServer(1002);
                break;
            case PROTOCOL_REQUEST_BINDPLATFORM:
                retPro = new RequestBindPlatform(1002);
                retPro.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_UNBINDPLATFORM:
                // Unbind (18) maps to UnbindPlatformResponse and shows the same "Authing" text as
                // bind (7).
                retPro = new UnbindPlatformResponse(1002);
                retPro.showProgress(UjTools.GetStringResource("Authing"));
                break;
            // The order list gets no progress text, while creating an order with RequestUjOrder
            // shows "RequestUJOrder".
            case PROTOCOL_REQUEST_UJ_ORDER_LIST:
                retPro = new RequestUjOrderList(1002);
                break;
            case PROTOCOL_REQUEST_UJORDER:
                retPro = new RequestUjOrder(1002);
                retPro.showProgress(UjTools.GetStringResource("RequestUJOrder"));
                break;
            case PROTOCOL_ONESTORE_CREATE_ORDER:
                retPro = new OneStoreCreateOrder(1002);
                retPro.showProgress(UjTools.GetStringResource("RequestUJOrder"));
                break;
            case PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST:
                retPro = new OneStoreRequestUjOrderList(1002);
                break;
            case PROTOCOL_ONESTORE_VERIFY_ORDER:
                retPro = new OneStoreVerifyOrder(1002);
                retPro.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID:
                retPro = new OneStoreRequestAllProductId(1002);
                break;
            case PROTOCOL_REQUEST_BILLING_VERIFY:
                retPro = new RequestBillingVerify(1002);
                retPro.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_GPP_CLAIM_ORDER:
                retPro = new GppClaimOrder(1002);
                retPro.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_REQUEST_ALL_PRODUCT_ID:
                retPro = new RequestAllProductId(1002);
                break;
            // GppCheckOrderInfo is returned without progress text, unlike GppClaimOrder above.
            case PROTOCOL_GPP_CHECK_ORDER_INFO:
                retPro = new GppCheckOrderInfo(1002);
                break;
            case PROTOCOL_MODIFY_PLAYERID_PASSWORD:
                // Id 14 maps to ModifyPasswordResponse and shows the "PasswordModifying" resource
                // text.
                retPro = new ModifyPasswordResponse(1002);
                retPro.showProgress(UjTools.GetStringResource("PasswordModifying"));
                break;
            case PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET:
                retPro = new RequestWebBillingToken(1002);
                // The resource key "ujwebbillingCreate" is the same string as the trailing note on
                // constant 15.
                retPro.showProgress(UjTools.GetStringResource("ujwebbillingCreate"));
                break;
            case PROTOCOL_NICKNAME_SET:
                retPro = new SetNickname(1002);
                break;
            case PROTOCOL_TL_CHECK_IS_ROBOT:
                retPro = new CheckIsRobot(1002);
                break;
            case PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE:
                retPro = new SendVerifyMessageResponse(1002);
                break;
            case PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN:
                retPro = new VerifyMessageAndLogin(1002);
                break;
            // Among the EroLabs ids 115–118, only ECoin update ("NowLoading") and request purchase
            // ("Waiting") set a text. Confirm order and order list return bare objects.
            case PROTOCOL_EROLABS_UPDATE_ECOIN:
                retPro = new EroLabsUpdateEcoin(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            /**confirm order*/
            case PROTOCOL_EROLABS_CONFIRM_ORDER:
                retPro = new EroLabsConfirmOrder(1002);
                break;
            /**request purchase */
            case PROTOCOL_EROLABS_REQUEST_PURCHASE:
                retPro = new EroLabsRequestPurchase(1002);
                retPro.showProgress(UjTools.GetStringResource("Waiting"));
                break;
            case PROTOCOL_EROLABS_REQUEST_ORDER_LIST:
                retPro = new EroLabsRequestOrderList(1002);
                break;
            // Telephone status queries (25, 28, 29) set no text, starting a bind shows
            // "NowLoading", and doing the bind shows "Authing".
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS:
                retPro = new RequestTelephoneVerifyStatus(1002);
                break;
            case PROTOCOL_REQUEST_START_TELEPHONE_BIND:
                retPro = new RequestStartTelephoneBind(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_BIND:
                retPro = new RequestTelephoneBind(1002);
                retPro.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS:
                retPro = new RequestTelephoneVerifyPass(1002);
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS:
                retPro = new RequestDoTelephoneVerifyPass(1002);
                break;
            case PROTOCOL_REQUEST_UPLOAD_SESSION_KEY:
                retPro = new RequestUploadSessionKey(1002);
                break;
            // Both user-rule ids show "NowLoading" and are both in noLoginCmds.
            case PROTOCOL_ASK_USER_RULE_OUTER:
                retPro = new AskUserRuleOuter(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_ASK_USER_RULE_INNER:
                retPro = new AskUserRuleInner(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            // Client billing verification shows "VerifyOrder", the same key that
            // RequestBillingVerify, GppClaimOrder and OneStoreVerifyOrder use.
            case PROTOCOL_BILLING_CLIENT_VERIFY:
                retPro = new BillingClientVerify(1002);
                retPro.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_BILLING_CLIENT_CONSUME:
                retPro = new BillingClientConsume(1002);
                // This case alone shows its text without the progress spinner.
                retPro.showMessage(UjTools.GetStringResource("Waiting"));
                break;
            case PROTOCOL_BILLING_CLIENT_CREATE:
                retPro = new BillingClientCreate(1002);
                retPro.showProgress(UjTools.GetStringResource("RequestUJOrder"));
                break;
            case PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST:
                retPro = new BillingClientGetOrderList(1002);
                break;
            case PROTOCOL_BILLING_CLIENT_CONSUME_REPAIR:
                retPro = new BillingClientConsumeRepair(1002);
                break;
            // GetGoodsList (70) and CreateBillingOrder (105) both return bare objects with no
            // text.
            case PROTOCOL_GET_GOODS_LIST:
                retPro = new GetGoodsList(1002);
                break;
            // The mail status query has no text, sending the code shows "NowLoading", and doing
            // the bind shows "Authing", the same pattern as the telephone ids.
            case PROTOCOL_REQUEST_MAIL_VERIFY_STATUS:
                retPro = new RequestMailVerifyStatus(1002);
                break;
            case PROTOCOL_REQUEST_SEND_MAIL_BIND:
                retPro = new RequestMailVerifyCode(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_MAIL_BIND:
                retPro = new RequestDoMailBind(1002);
                retPro.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE:
                retPro = new RequestTelephoneVerifyAreaCode(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_SMS_DATA:
                retPro = new RequestTelephoneSmsData(1002);
                // This case and the mail content case pass a fixed English text straight to
                // showProgress instead of going through UjTools.GetStringResource.
                retPro.showProgress("Waiting for MSDK server ...");
                break;
            case PROTOCOL_REQUEST_MAIL_CONTENT_DATA:
                retPro = new RequestMailContentData(1002);
                retPro.showProgress("Waiting for MSDK server ...");
                break;
            // All four mobile-mail account cases show the same "NowLoading" resource text.
            case PROTOCOL_LOGIN_MOBILEMAILACCOUNT:
                retPro = new LoginMobileMailAccount(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_MOBILEMAILACCOUNT:
                retPro = new RequestMobileMailAccount(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD:
                retPro = new ModifyMobileMailAccountPassword(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_FORGOT_MOBILEMAILACCOUNT:
                retPro = new ForgotMobileMailAccount(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_CREATE_BILLING_ORDER:
                retPro = new CreateBillingOrder(1002);
                break;
            // SyncPgsData (110) is returned without text and is one of the ids registered in
            // noLoginCmds.
            case PROTOCOL_SYNC_PGS_DATA:
                retPro = new SyncPgsData(1002);
                break;
            // ResetPasswordAccount (111) shows "NowLoading" and is not in noLoginCmds.
            case PROTOCOL_RESET_ACCOUNT:
                retPro = new ResetPasswordAccount(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS:
                retPro = new RequestMojoyMailVerifyStatus(1002);
                break;
            case PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND:
                retPro = new RequestSendMojoyMailBind(1002);
                retPro.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND:
                retPro = new RequestDoMojoyMailBind(1002);
                retPro.showProgress(UjTools.GetStringResource("Authing"));
                break;
        }
        // Returns the single object built above, or null when no case matched. For example,
        // buildRequest(NONE), that is buildRequest(-1), returns null.
        return retPro;
    }

}

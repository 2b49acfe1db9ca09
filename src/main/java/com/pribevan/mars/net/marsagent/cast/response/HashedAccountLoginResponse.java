/*
 * Builds the hashed-account login request (command 44) from four params and handles the reply. The
 * reply's token, session and pass key, plus the ids saved from the request, are stored in
 * LoginMgr, and per-player data is updated. It then reports success to the host, shows a success
 * view, or runs the action queued before login. buildRequest must run before handleResponse,
 * because it fills the id fields that the result handler copies into LoginMgr. The queued action
 * is reset to ACTION_NONE after dispatch, on a failed login, and on network failure or error.
 */
package com.pribevan.mars.net.marsagent.cast.response;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.billing.GoogleBillingManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.player.PlayerData;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetCommand;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.marsagent.cast.VerifyViewThread;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HashedAccountLoginResponse extends NetCommand {
    /**
     * Filled from params by buildRequest and copied into LoginMgr only after a successful reply;
     * they stay null until a request is built.
     */
    String accountId;
    String playerId;
    String session;
    String passwordVersion;

    /**
     * Hold reply keys "0", "1" and "2"; the login counts as successful only when all three are
     * non-null.
     */
    String accessToken = null;
    String loginSession = null;
    String passKey = null;

    private boolean isPending = false;

    public HashedAccountLoginResponse(int mode) {
        super(mode);

        commandId = 44;
        replyCode = 47;
    }

    /**
     * Runs the action queued in LoginMgr on the calling thread. The exception is the verify
     * actions, which start a VerifyViewThread with a 100 ms delay. After the switch it clears the
     * queued action, so a later login does not repeat it.
     */
    public static void handleActionAfterLogin() {

        switch (LoginMgr.Instance().GetActionAfterLogin()) {
            case ACTION_BINDFACEBOOK:
                if (MarsDefine.USE_PRIBEVAN_FACEBOOK) {
                    LoginMgr.Instance().BindByPribevanFacebook();
                } else {
                    LoginMgr.Instance().BindByFacebook();
                }
                break;
            case ACTION_UNBINDFACEBOOK:
                LoginMgr.Instance().UnBindFacebook();
                break;
            case ACTION_BINDGOOGLE:
                LoginMgr.Instance().BindByGooglePlay();
                break;
            case ACTION_UNBINDGOOGLE:
                LoginMgr.Instance().UnBindGooglePlay();
                break;
            case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
                ViewManager.Instance().ShowView(105);
                break;
            case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
                ViewManager.Instance().ShowViewWithData(119, new Object[]{LoginMgr.Instance().GetOneClickPassword()});
                break;
            case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:
                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                ConfirmDialogListener Listener = new ConfirmDialogListener();
                String Content = UjTools.GetStringResource("mailkmodifiypasswordnow");
                UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", Content, Listener).show();
            case ACTION_OPEN_USER_CENTER_PANEL:
                ViewManager.Instance().OpenView(111, false, true, false, null);
                break;
            case ACTION_VERTIFY_MOBILE: {
                new VerifyViewThread(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE, 100L).start();
            }
            break;
            case ACTION_VERIFY_EMAIL: {
                new VerifyViewThread(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL, 100L).start();
            }
            break;
            case ACTION_MOJOY_VERIFY_EMAIL: {
                new VerifyViewThread(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL, 100L).start();
            }
            break;
            case ACTION_OPEN_CUSTOM_SERVICE: {
                PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "5", "");
            }
            break;
            case ACTION_OPEN_NEWS: {
                // With no configured news URL it falls back to StartUJWeb with menu code "2", and
                // the inner break leaves the switch so OpenURL is skipped.
                if (MarsDefine.NEWS_URL.equals("")) {
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "2", "");
                    break;
                }
                MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true, new SingleUserCenterItem(2).getMenuTitle());
            }
            break;
            case ACTION_OPEN_FAQ: {
                // Same fallback as news, using menu code "8" when no FAQ URL is configured.
                if (MarsDefine.FAQ_URL.equals("")) {
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "8", "");
                    break;
                }
                MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, new SingleUserCenterItem(5).getMenuTitle());
            }
            break;
            case ACTION_BINDDMM: {
                LoginMgr.Instance().BindBySNS(22, MarsNetworkAgent.BIND_NO_REPLACE, new String[0]);
            }
            break;
            case ACTION_UNBINDDMM: {
                LoginMgr.Instance().UnBindSNS(22, null);
            }
            break;
            case ACTION_BINDAPPLE:
                LoginMgr.Instance().BindByApple();
                break;
            case ACTION_UNBINDAPPLE:
                LoginMgr.Instance().UnBindApple();
                break;
            case ACTION_BINDTWITTER: {
                LoginMgr.Instance().BindByTwitter();
            }
            break;
            case ACTION_UNBINDTWITTER: {
                LoginMgr.Instance().UnBindTwitter();
            }
            break;
            case ACTION_RESETACCOUNT: {
                LoginMgr.Instance().RequestResetAccount();
            }
            break;
            default:
                break;
        }
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
    /**
     * Parses the reply of command 44. A missing key makes getString throw, which lands in the
     * catch and only logs, so nothing below runs and the queued action stays set.
     */
    public void handleHashedLoginResult() {
        try {

            accessToken = response.getString("0");
            loginSession = response.getString("1");
            passKey = response.getString("2");

            if (accessToken != null && loginSession != null && passKey != null) {
                LoginMgr.Instance().SetAccessToken(accessToken);
                LoginMgr.Instance().SetLoginSession(loginSession);
                LoginMgr.Instance().SetPassKey(passKey);

                UjLog.LogInfo(" Login by Hashed Acount Success");

                JSONObject profileList;
                // Key "3" holds the bound-platform list as a JSON string. When it is absent, an
                // empty object is stored, so both the current and sys lists are reset.
                if (!response.has("3")) {
                    profileList = new JSONObject();
                } else {
                    profileList = new JSONObject(response.getString("3"));
                }
                // These values come from the fields buildRequest set, not from the reply.
                LoginMgr.Instance().SetPlayerID(playerId);
                LoginMgr.Instance().SetAccountID(accountId);
                LoginMgr.Instance().SetDeviceID(session);
                LoginMgr.Instance().SetPasswordVersion(passwordVersion);
                LoginMgr.Instance().SetBindPlatformList(profileList);
                LoginMgr.Instance().SetSysBindPlatformList(profileList);
                // Key "6" is optional. "-1" is the default used when it is missing, and in that
                // case the new-account flag is left unchanged.
                String isNewAccount = response.optString("6", "-1");
                if(!isNewAccount.equals("-1"))
                {
                    LoginMgr.Instance().SetIsNewAccount(isNewAccount);
                }
                if(response.has("7"))
                {
                    // Key "7" records a PGS uid for this player, which buildRequest later reads to
                    // decide whether to send a link request.
                    String pgsUid = response.optString("7");
                    PlayerData.of(playerId).setPgsUid(pgsUid);
                }

                // Store the confirmed agreement for this player
                PlayerData.of(playerId).setAgreementVersion(UJConfirmAgreement.Instance().getAgreementVersion());
                PlayerData.of(playerId).setAgreementState(UJConfirmAgreement.Instance().getAgreementState());

                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;

                // Key "4" is only logged. Key "5", when present, becomes the DSSManager session
                // key.
                if (response.has("4")) {
                    String accountLevel = response.getString("4");
                    UjLog.LogInfo("Account Level : " + accountLevel);
                }

                if (response.has("5")) {
                    DSSManager.Instance().SetSessionKey(response.getString("5"));
                    UjLog.LogInfo("Dss SessionKey set");
                }

                // Outside the login UI, the host gets the success message with token, session and
                // pass key at once. Inside it, a new account with no bound platform shows view 110
                // and flags a screenshot, provided ShowSuccessFrame is on. Otherwise a queued
                // action runs instead of the success message. Only when no action is queued is the
                // message sent and the UI moved to step 0.
                if (!LoginMgr.Instance().IsLoginUI())
                {
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                            new String[]{accessToken, loginSession, passKey});
                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                } else {
                    if (LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame) {
                        ViewManager.Instance().ShowView(110);
                        LoginMgr.DoScreenshot = true;
                    } else if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                        handleActionAfterLogin();
                    } else {
                        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                                new String[]{accessToken, loginSession, passKey});
                        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                        ViewManager.Instance().ChangeStep(0, null);
                    }
                }

                // Pending Google Play purchases are queried only if the billing client is ready;
                // otherwise this step is skipped.
                if (GoogleBillingManager.getInstance().isReady()) {
                    UjLog.LogDebug("check purchase ... ");
                    GoogleBillingManager.getInstance().queryPurchases();
                }
            } else {
                UjLog.LogInfo(" Login by Hashed Acount Fail");

                // A failed login drops the queued action so it does not run on a later login.
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
            }
        } catch (JSONException e) {
            UjLog.LogErr(HashedAccountLoginResponse.class.getSimpleName(), e);
        }
    }
    @Override
    public void handleResponse() {

        handleHashedLoginResult();
    }

    /**
     * params must hold session, account id, player id and password version in that order, so at
     * least four entries are needed. The values are kept in fields for handleHashedLoginResult.
     */
    @Override
    public String buildRequest() {
        session = params[0];
        accountId = params[1];
        playerId = params[2];
        passwordVersion = params[3];

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", 44);
            jsonObj.put("session", session);
            jsonObj.put("0", accountId);
            jsonObj.put("1", playerId);
            jsonObj.put("pwd_version", passwordVersion);
            jsonObj.put("mars_version", MarsDefine.VERSION);
            // Link the stored PGS_UID only when this player has none yet
            if (!PlayerData.of(playerId).getPgsUid("").equals("")
                    || PlayerData.of(playerId).getPgsUid("").equals(MarsPrefs.Instance().getString("PGS_UID", ""))
                    || MarsPrefs.Instance().getString("PGS_UID", "").equals("")) {
            }else {
                // Reached only when the player has no PGS uid and a non-empty PGS_UID is stored in
                // MarsPrefs. For example, a player uid of "" with a stored "abc" sends
                // PGSLinkRequest "abc".
                jsonObj.put("PGSLinkRequest", MarsPrefs.Instance().getString("PGS_UID", ""));
            }

        } catch (JSONException e) {
            UjLog.LogErr(HashedAccountLoginResponse.class.getSimpleName(), e);
        }

        return send(jsonObj);
    }

    @Override
    public void onFailure(String msg) {
        // Network failure and error both clear the queued action, matching the failed-login
        // branch.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onError(String msg, int statusCode) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

}

/*
 * Non-closable panel that asks the user to accept the user agreement, the privacy policy, or both
 * in turn, each shown in one web view. Constructor arguments, two flags and then optional URLs,
 * choose which panels appear. showPanel loads a page, resets the button texts and disables the
 * agree button. The listeners created in the field initializers all call back into
 * confirmAgreement. Accepting the agreement while privacy is still pending moves on to the privacy
 * panel. Any other acceptance either records the update times and opens view 111, or closes the
 * frame and starts a login by account hash. Declining clears the stored update time for the
 * current panel.
 */
package com.pribevan.mars.view.frame.login;

import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.player.PlayerData;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.PanelFrameViewBase;

public class ReconfirmAgreementFrame extends PanelFrameViewBase {
    private final int maxRetries= 5;
    private boolean showAgreement= false;
    private boolean showPrivacy= false;
    private String agreementUrl="";
    private String privacyUrl="";
    private UJWebViewBase webView= null;
    Button agreeButton= null;
    Button declineButton= null;
    TextView countdownText= null;
    /**
     * Stays None when neither flag is set; confirmAgreement and clearLastUpdateTime branch on it.
     */
    private PanelType currentPanel= PanelType.None;
    private View.OnClickListener closeListener= wrapClickListener(new ReconfirmCloseClickListener(this));
    View.OnKeyListener backKeyListener= new BackKeyListener(this);
    View.OnClickListener agreeListener= wrapClickListener(new AgreeClickListener(this));
    View.OnClickListener declineListener= new DeclineClickListener(this);
    View.OnKeyListener keyListener= new BackKeyListener(this);
    UJWebViewBase.ScrollListener scrollStateListener= new ReconfirmWebScrollListener(this);
    /**
     * Runs for MarsDefine.AGREEMENT_COUNTDOWN seconds with one-second ticks, e.g. a value of 10
     * gives 10000 ms in total.
     */
    CountDownTimer countdownTimer= new AgreementCountdownTimer(this, MarsDefine.AGREEMENT_COUNTDOWN*1000,1000);

    public ReconfirmAgreementFrame(Object[] args) {
        super("view_reconfirm_agreement", args);
        this.closable = false;
        // Arguments are positional: showAgreement, showPrivacy, agreementUrl, privacyUrl. A
        // shorter array keeps the defaults for the rest, e.g. two booleans leave both URLs empty,
        // so showPanel falls back to the settings.
        if(args!=null) {
            if(args.length > 0) this.showAgreement=(Boolean) args[0];
            if(args.length > 1) this.showPrivacy=(Boolean) args[1];
            if(args.length > 2) this.agreementUrl=(String) args[2];
            if(args.length > 3) this.privacyUrl=(String) args[3];
        }

        UjLog.LogInfo("ReadmeFrameView : " +  ", " + this.showAgreement + ", " + this.showPrivacy);

        this.webView = (UJWebViewBase) this.findViewByName("webview");
        if(this.webView == null){UjLog.LogErr("!!!!! webView not found");}
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.agreeButton = (Button) this.findViewByName("readme_ask_agree");
        this.declineButton = (Button) this.findViewByName("readme_ask_decline");
        this.countdownText = (TextView)this.findViewByName("text_countdown");

        this.countdownText.setVisibility(View.VISIBLE);
        // Agree starts disabled and each showPanel call disables it again; this class never
        // enables it itself.
        this.agreeButton.setEnabled(false);
        this.setBackButtonVisibility(View.INVISIBLE);
        this.setCloseButtonVisibility(View.INVISIBLE);
        // The root back button also declines, the same as the decline button and the back key on
        // the web view.
        this.SetRootBtnBackOnClicklistener(declineListener);
        // Buttons, scroll listener and key listener are wired only when some panel will be shown;
        // with both flags false no document is loaded.
        if(this.showAgreement || this.showPrivacy) {

            this.agreeButton.setOnClickListener(agreeListener);
            this.declineButton.setOnClickListener(declineListener);

            this.declineButton.setText(UjTools.GetStringResource("readme_decline"));
            this.agreeButton.setEnabled(false);
            this.agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            this.webView.setScrollListener(this.scrollStateListener, 10);
            this.webView.setOnKeyListener(keyListener);
            this.webView.setVerticalFadingEdgeEnabled(true);
            this.webView.setHorizontalFadingEdgeEnabled(true);
        }

        UjLog.LogDebug("ReadmeFrameView: " + this.showAgreement + ", " + this.showPrivacy);
        // Agreement comes first: when both flags are set, confirmAgreement shows privacy only
        // after the agreement is accepted.
        if(this.showAgreement)
        {
            showPanel(PanelType.Agreement);
        }
        else if(this.showPrivacy)
        {
            showPanel(PanelType.Privacy);
        }
        completeSetup();
        updateLayout();
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }

    /**
     * Resets the stored update time of the given panel to 0 for the current player. It does
     * nothing for None, and it only logs a warning when LoginMgr has no login info.
     */
    private void clearLastUpdateTime(PanelType panel) {
        if (!LoginMgr.Instance().HasInfoForLogin()) {
            UjLog.LogWarn("clear last update time failed!!!");
            return;
        }
        switch (panel)
        {
            case Privacy:
                PlayerData.of(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(0L);
                break;
            case Agreement:
                PlayerData.of(LoginMgr.Instance().GetPlayerID()).setAgreementUpdateTime(0L);
                break;
        }
    }

    /**
     * Agreeing on the agreement panel while privacy is pending switches panels and returns before
     * the action is reset. Every other path ends by setting the UJConfirmAgreement action back to
     * none.
     */
    void confirmAgreement(boolean agree)
    {
        if(agree)
        {
            if(currentPanel==PanelType.Agreement && showPrivacy)
            {
                showPanel(PanelType.Privacy);
                return;
            }

            // The pending action decides what acceptance does: the user-center action leaves this
            // frame open, while any other action closes it first and then logs in with the
            // account's new-account flag.
            switch (UJConfirmAgreement.Instance().getAction())
            {
                case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                    // Records acceptance of each panel shown, then opens view 111.
                    sendPanelAgreement();
                    ViewManager.Instance().OpenView(111, false,true,false,null);
                    break;

                default:
                    this.closeFrame();
                    LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                    break;
            }
        }
        else
        {
            this.closeFrame();
            // Uses currentPanel, so declining on the privacy panel after accepting the agreement
            // clears only the privacy time.
            clearLastUpdateTime(currentPanel);
            UJConfirmAgreement.Instance().onDecline();
        }

        UJConfirmAgreement.Instance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_NONE);
    }

    /**
     * Switches the web view to one document. It cancels any running countdown, restores the button
     * texts and disables agree. It then loads the stored URL or, when that is empty, the setting
     * for the SDK language, and sets the title. A new ReadmeWebViewClient is installed on each
     * call.
     */
    private void showPanel(PanelType panel)
    {
        UjLog.LogDebug("RequestShowPanel: " + panel.toString());
        currentPanel = panel;

        this.countdownTimer.cancel();
        this.agreeButton.setText(UjTools.GetStringResource("readme_agree"));
        this.declineButton.setText(UjTools.GetStringResource("readme_decline"));
        this.agreeButton.setEnabled(false);
        this.countdownText.setVisibility(View.VISIBLE);
        if(panel==PanelType.Agreement)
        {
            String url = this.agreementUrl.equals("") ? UjTools.GetMarsSettingWithSDKLanguage("UserRule") : this.agreementUrl;
            this.webView.loadUrl(url);
            this.setTitle(UjTools.GetStringResource("readmetitle_agreement"));
        }
        else if(panel==PanelType.Privacy)
        {
            String url = this.privacyUrl.equals("") ? UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy") : this.privacyUrl;
            this.webView.loadUrl(url);
            this.setTitle(UjTools.GetStringResource("readmetitle_privacy"));
        }

        ReadmeWebViewClient client = new ReadmeWebViewClient(this);

        this.webView.setWebViewClient(client);
        this.webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Closing goes through ViewManager by changing to step 0 with no arguments.
     */
    final void closeFrame()
    {
        ViewManager.Instance().ChangeStep(0,null);
    }
    /**
     * The agreement time is saved whenever the agreement was requested, and the privacy time only
     * when the privacy panel is current. With both requested, accepting the agreement first
     * switches to privacy, and accepting there saves both times.
     */
    private void sendPanelAgreement()
    {
        if(showAgreement)
        {
            PlayerData.of(LoginMgr.Instance().GetPlayerID()).setAgreementUpdateTime(UJConfirmAgreement.Instance().getAgreementUpdateTime());
        }
        if(currentPanel==PanelType.Privacy)
        {
            PlayerData.of(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(UJConfirmAgreement.Instance().getPrivacyUpdateTime());
        }
    }

    enum PanelType{
        None,
        Agreement,
        Privacy

    }

    /**
     * For a reused frame it parses the same positional arguments as the constructor and overwrites
     * only the positions supplied. It shows a panel again but does not rewire the listeners.
     */
    @Override
    protected void updateArgs(Object[] args) {
        if(args!=null) {
            if(args.length > 0) this.showAgreement=(Boolean) args[0];
            if(args.length > 1) this.showPrivacy=(Boolean) args[1];
            if(args.length > 2) this.agreementUrl=(String) args[2];
            if(args.length > 3) this.privacyUrl=(String) args[3];
        }
        if(this.showAgreement)
        {
            showPanel(PanelType.Agreement);
        }
        else if(this.showPrivacy)
        {
            showPanel(PanelType.Privacy);
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * Clearing both flags means a later updateArgs call with fewer than two arguments shows no
     * panel at all.
     */
    @Override
    protected void onClose() {
        this.countdownTimer.cancel();
        this.showAgreement= false;
        this.showPrivacy= false;
    }
}

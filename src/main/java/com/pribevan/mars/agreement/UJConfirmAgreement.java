package com.pribevan.mars.agreement;

import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewManager;

/**
 * The agreement (terms and privacy) the player confirms: which version, what to do once it is
 * agreed, and the frame that asks.
 */
public class UJConfirmAgreement {
    public enum ActionConfirmAgreement {
        ACTION_AGREEMENT_NONE,
        ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL
    }

    private static UJConfirmAgreement instance = null;

    private ActionConfirmAgreement action = ActionConfirmAgreement.ACTION_AGREEMENT_NONE;
    private long agreementUpdateTime = 0;
    private long privacyUpdateTime = 0;

    public static UJConfirmAgreement Instance() {
        if (instance == null)
            instance = new UJConfirmAgreement();
        return instance;
    }

    /**
     * Asks the player to confirm the agreement and/or the privacy policy; an empty URL uses the
     * setting ("UserRule", "PrivacyPolicy"). What the player confirms is stamped with now.
     */
    public void Show(boolean agreement, boolean privacy, String agreementUrl, String privacyUrl) {
        long now = UjTools.GetSystemSeconds();
        if (agreement)
            agreementUpdateTime = now;
        if (privacy)
            privacyUpdateTime = now;
        ViewManager.Instance().showFrameWithData(ViewManager.FRAME_AGREEMENT, new Object[]{agreement, privacy, agreementUrl, privacyUrl});
    }

    public ActionConfirmAgreement getAction() {
        return action;
    }

    public void setAction(ActionConfirmAgreement action) {
        this.action = action;
    }

    public void onDecline() {
        UjLog.LogInfo("[UJConfirmAgreement] declined");
        action = ActionConfirmAgreement.ACTION_AGREEMENT_NONE;
    }

    public long getAgreementUpdateTime() {
        return agreementUpdateTime;
    }

    public long getPrivacyUpdateTime() {
        return privacyUpdateTime;
    }

    /**
     * The user rule the server last reported (protocols 39 and 40).
     */
    public String getAgreementVersion() {
        return MarsPrefs.Instance().getString("AgreementVersion", "");
    }

    public int getAgreementState() {
        String state = MarsPrefs.Instance().getString("AgreementState", "");
        return state.equals("") ? 0 : Integer.parseInt(state);
    }
}

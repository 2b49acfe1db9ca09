/*
 * Builds the SDK's screens from numeric frame ids and wraps FrameManager's navigation in the calls
 * used by the platforms. createFrame maps each known id to its frame class and returns null for
 * any other id. The class also holds the changing-account flag, which closeAll clears. Its close
 * and step calls post their work to the activity's UI thread instead of running it at once.
 */
package com.pribevan.mars.view;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.view.Frame;
import com.pribevan.mars.core.view.FrameManager;
import com.pribevan.mars.view.frame.login.AccountBindFrame;
import com.pribevan.mars.view.frame.login.AccountProfileFrame;
import com.pribevan.mars.view.frame.login.AppleSignInFrame;
import com.pribevan.mars.view.frame.login.CreateUJAccountFrame;
import com.pribevan.mars.view.frame.login.DevLoginFrame;
import com.pribevan.mars.view.frame.login.ForgotUJPasswordFrame;
import com.pribevan.mars.view.frame.login.GetBackFrame;
import com.pribevan.mars.view.frame.login.LoginUJAccountFrame;
import com.pribevan.mars.view.frame.login.ModifyUJPasswordFrame;
import com.pribevan.mars.view.frame.login.ChangePasswordFrame;
import com.pribevan.mars.view.frame.login.EmailBindFrame;
import com.pribevan.mars.view.frame.login.EmailBindFrame2;
import com.pribevan.mars.view.frame.login.FanPageFrameView;
import com.pribevan.mars.view.frame.login.LoginFrame;
import com.pribevan.mars.view.frame.login.LoginInputFrame;
import com.pribevan.mars.view.frame.login.LoginMainFrame;
import com.pribevan.mars.view.frame.login.ReconfirmAgreementFrame;
import com.pribevan.mars.view.frame.login.TwitterPinFrame;
import com.pribevan.mars.view.frame.login.UserCenterFrameView;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;
import com.pribevan.mars.view.frame.login.WebViewFrame;

/**
 * The SDK's one frame manager: builds each screen by its id and offers the navigation calls the
 * platforms and responses use.
 */
public class ViewManager extends FrameManager {
    /** Ids of the frames that no caller opens by number. */
    public static final int FRAME_AGREEMENT = 106;
    /**
     * Opened through this constant by MarsPlatform.OpenFanPagePanel.
     */
    public static final int FRAME_FAN_PAGE = 107;

    private static ViewManager instance = null;

    /** Set while the user switches account from the user centre; the login frame reads it. */
    private boolean changingAccount = false;

    /**
     * Lazily creates the one instance; getInstance is the same call under another name.
     */
    public static ViewManager Instance() {
        if (instance == null)
            instance = new ViewManager();
        return instance;
    }

    public static ViewManager getInstance() {
        return Instance();
    }

    @Override
    public Frame createFrame(int id, Object[] data) {
        // The ids are not contiguous. 120 is the web frame that MarsPlatform.OpenURL opens with
        // {url, title, view name}, and 999 builds the verify-code frame.
        switch (id) {
            case 1:
                return new GetBackFrame(data);
            case 101:
                return new CreateUJAccountFrame(data);
            case 102:
                return new LoginUJAccountFrame(data);
            case 104:
                return new ForgotUJPasswordFrame(data);
            case 105:
                return new ModifyUJPasswordFrame(data);
            case 108:
                return new DevLoginFrame(data);
            case 121:
                return new AccountProfileFrame(data);
            case FRAME_AGREEMENT:
                return new ReconfirmAgreementFrame(data);
            case FRAME_FAN_PAGE:
                return new FanPageFrameView(data);
            case 109:
                return new LoginMainFrame(data);
            case 110:
                return new LoginInputFrame(data);
            case 111:
                return new UserCenterFrameView(data);
            case 119:
                return new ChangePasswordFrame(data);
            case 120:
                return new WebViewFrame(data);
            case 125:
                return new AppleSignInFrame(data);
            case 126:
                return new TwitterPinFrame(data);
            case 122:
                return new AccountBindFrame(data);
            case 123:
                return new LoginFrame(data);
            case 127:
                return new EmailBindFrame(data);
            case 128:
                return new EmailBindFrame2(data);
            case 999:
                return new VerifyCodeFrameView(data);
        }
        // An unknown id is logged and null is returned, so the caller gets no frame.
        UjLog.LogErr("[ViewManager] no frame for id " + id);
        return null;
    }

    /** Closing the SDK screens also ends a switch of account. */
    @Override
    public void closeAll() {
        // The flag is cleared first, so every path that closes all frames, including ChangeStep(0)
        // and Close with no history, also ends the account switch.
        changingAccount = false;
        super.closeAll();
    }

    public boolean isChangingAccount() {
        return changingAccount;
    }

    public void setChangingAccount(boolean changing) {
        changingAccount = changing;
    }

    /**
     * ShowView and ShowFrame behave the same: both show the frame without adding it to history.
     */
    public void ShowView(int id) {
        showFrameWithoutHistory(id);
    }

    public void ShowFrame(int id) {
        showFrameWithoutHistory(id);
    }

    public void ShowViewWithData(int id, Object[] data) {
        showFrameWithData(id, data);
    }

    public void OpenView(int id, boolean resume, boolean destroy, boolean history, Object[] data) {
        postShowFrame(id, resume, destroy, history, data);
    }

    /** Step 0 closes all frames; step 1 refreshes them (e.g. after an unbind). */
    public void ChangeStep(int step, String[] data) {
        // Any step other than 0, not only 1, refreshes the frames. The work runs on the UI thread,
        // and this::closeAll calls the override above, so the flag is reset too.
        MarsMain.Instance().GetActivity().runOnUiThread(step == 0 ? this::closeAll : this::refreshAllFrames);
    }

    public boolean IsShowing() {
        // A frame id of 0 means no frame is showing.
        return getCurrentFrameId() != 0;
    }

    public int GetCurrentFrameType() {
        return getCurrentFrameId();
    }

    /**
     * Returns the frame id, the same value as GetCurrentFrameType.
     */
    public int GetCurrentIndex() {
        return getCurrentFrameId();
    }

    public void Back() {
        Close();
    }

    /** Goes back to the previous frame, or closes all when there is none. */
    public void Close() {
        // With no history, the close is posted through ChangeStep(0), so the frames are still open
        // when Close returns.
        if (hasPreviousFrames())
            goBack();
        else
            ChangeStep(0, null);
    }
}

/*
 * Presents the main login screen: a main sign-in button and a list of the other enabled login
 * platforms, whose taps lead to loginByPlatform. The main button's type is chosen once in the
 * constructor, and the list leaves that type out so it is not offered twice. loginByPlatform
 * checks that the platform is registered, then either calls performLogin directly or, when stored
 * login info exists, shows a confirm/cancel alert handled by PlatformUnlinkDialogListener.
 * performLogin dispatches on the type to LoginMgr. orientation and the arrow views are shared with
 * LoginArrowScrollListener.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.MenuFrameView;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.delegate.PlatformItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

public class LoginMainFrame extends MenuFrameView {

    UJAccountBindingItemAdapter platformAdapter = null;
    private final ImageButton signInButton;
    private UJRViewAdapterBase.OnItemClickListener itemClickListener;
    /**
     * Always 3 or 9 and fixed in the constructor; the platform list never includes this type.
     */
    final int signInType;
    /**
     * Stays 0 until the end of the constructor, where it records the orientation the arrow views
     * were looked up for; LoginArrowScrollListener compares against it.
     */
    int orientation = 0;
    /**
     * Only the views for the construction orientation are assigned (left and right, or down); the
     * others stay null.
     */
    ImageView leftImage, rightImage, downImage;

    public LoginMainFrame(Object[] data) {
        super("view_login_main", data);

        this.itemClickListener = this.wrapItemClickListener(new LoginItemClickListener(this));

        this.signInButton = (ImageButton) this.getView("mainSignInButton");
        // When type 3 is enabled the main button uses it; otherwise the button falls back to 9
        // with a different image.
        if (MarsDefine.isLoginTypeEnabled(3)) {
            this.signInType = 3;
            this.signInButton.setImageDrawable(UjTools.GetImageResource("butn_26_02"));
        } else {
            this.signInType = 9;
            this.signInButton.setImageDrawable(UjTools.GetImageResource("butn_07_1"));
        }
        if (!ViewManager.Instance().isChangingAccount())
            this.setTitle(UjTools.GetStringResource("main_title"));
        else
            this.setTitle(UjTools.GetStringResource("main_changeaccount"));

        List<SinglePlatformItem> list = new ArrayList<>();
        // Type 9 goes first, only when it is enabled and not already the main button; the loop
        // then adds every other enabled type from 0 to 29 except 3 and 9. Example: with 1, 3, 9
        // and 23 enabled, the main button is 3 and the rows are 9, 1, 23; with 3 disabled, 9
        // becomes the main button and the rows are 1, 23.
        if (MarsDefine.isLoginTypeEnabled(9) && this.signInType != 9) {
            list.add(new SinglePlatformItem(9));
        }
        for (int i = 0; i < 30; ++i) {
            if (i != 3
                    && MarsDefine.isLoginTypeEnabled(i)
                    && i != 9) {
                list.add(new SinglePlatformItem(i));
            }
        }

        RecyclerView recyclerView = (RecyclerView)this.getView("list_menu");
        this.platformAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), list);
        this.platformAdapter.addItemViewDelegate(new PlatformItemDelegate());
        this.platformAdapter.setOnItemClickListener(this.itemClickListener);
        this.platformAdapter.setRecyclerView(recyclerView);
        // Landscape sizes items by width (0.22) and uses the left and right arrows; portrait sizes
        // them by height (0.6) and uses the down arrow, matching the two branches in
        // LoginArrowScrollListener.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            this.platformAdapter.setItemWidthPercent(0.22F);
            this.leftImage = (ImageView) this.getView("imgLeft");
            this.rightImage = (ImageView) this.getView("imgRight");
        } else {
            this.platformAdapter.setItemHeightPercent(0.6F);
            this.downImage = (ImageView) this.getView("imgDown");
        }
        recyclerView.setAdapter(this.platformAdapter);
        recyclerView.addOnScrollListener(new LoginArrowScrollListener(this));
        this.orientation = UjTools.getOrientation();
        this.setupSignInButton();
        this.onViewsReady();
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    protected void onRefresh(Object[] data) {
    }

    @Override
    public void updateVisibility() {
        // The frame is visible only when stored login info exists and an account change is in
        // progress; in every other case it is INVISIBLE.
        this.setFrameVisibility(LoginMgr.Instance().HasInfoForLogin() && ViewManager.Instance().isChangingAccount() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Type 9 skips the registration check; any other type not registered with PlatformMgr only
     * logs a warning and shows a toast. When login info already exists, the login waits on the
     * alert's listener instead of being started here.
     */
    final void loginByPlatform(int loginType) {
        if (loginType != 9 && !PlatformMgr.Instance().isRegister(loginType)) {
            UjLog.LogWarn("Platform[" + loginType + "] not initialized yet.");
            UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
        } else {
            if (!LoginMgr.Instance().HasInfoForLogin()) {
                this.performLogin(loginType);
            } else {
                PlatformUnlinkDialogListener listener = new PlatformUnlinkDialogListener(this, loginType);
                UjMaterialAlertDialog.getInstance().createAlert(UjTools.GetStringResource("ClearLoginInfoTitle"),
                        UjTools.GetStringResource("ClearLoginInfoMessage"),
                        "MarsWidget.Light.Dialog.Danger",
                        listener)
                        .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                        .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                        .show();
            }
        }
    }

    final void performLogin(int loginType) {
        if (loginType != 9) {
            // Every type except 9 shows the progress message, and Dismiss(1500) is requested right
            // away, so how long it stays up is set here rather than by the login's outcome.
            WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("GetingUserData"));
            WaitProgressManager.Instance().Dismiss(1500);
        }

        switch (loginType) {
            case 9: {
                // Type 9 runs its login through UiThreadPlatformLoginAction on the activity's UI
                // thread.
                MarsMain.Instance().GetActivity().runOnUiThread(new UiThreadPlatformLoginAction(this));
                break;
            }
            case 3: {
                LoginMgr.Instance().LoginByGooglePlay();
                break;
            }
            case 1: {
                // MarsDefine.USE_PRIBEVAN_FACEBOOK decides which LoginMgr method handles type 1. A
                // type with no case does nothing here, though the progress message has already
                // been shown for it.
                if (MarsDefine.USE_PRIBEVAN_FACEBOOK) {
                    LoginMgr.Instance().LoginByPribevanFacebook();
                } else {
                    LoginMgr.Instance().LoginByFacebook();
                }
                break;
            }
            case 6: {
                LoginMgr.Instance().LoginByTwitter();
                break;
            }
            case 22: {
                LoginMgr.Instance().LoginBySNS(22, false);
                break;
            }
            case 23: {
                LoginMgr.Instance().LoginByApple();
                break;
            }
        }
    }

    private void setupSignInButton() {
        // The button reacts to touches rather than clicks, through LoginButtonTouchListener
        // wrapped by wrapTouchListener.
        this.signInButton.setOnTouchListener(this.wrapTouchListener(new LoginButtonTouchListener(this)));
    }
}

/*
 * Shows a persistent list of login platforms that the current account can be linked to or unlinked
 * from, and sends each row's action to LoginMgr. The constructor looks up the views, builds the
 * list through setupPlatformList, and only then calls onViewsReady. Refreshes and visibility
 * changes redraw the rows so their linked status stays current. LoginPlatformItemDelegate holds
 * this frame as its host for the row buttons, and ArrowVisibilityScrollListener reads arrowDown to
 * show that more rows lie below. bindPlatform and unbindPlatform act at once when the login state
 * is LOGIN_SUCCESS; otherwise they record an ActionAfterLogin value and start LoginByHashAccountId
 * instead.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.view.frame.base.BaseFrameView;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.AccountBindingItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

public class AccountBindFrame extends BaseFrameView {

    private final RecyclerView platformList;
    private UJAccountBindingItemAdapter platformAdapter;
    /**
     * Built at field initialisation, which runs before the constructor body, so it already exists
     * when setupPlatformList registers it with the adapter; it keeps a back reference to this
     * frame for the row buttons.
     */
    private final AccountBindingItemDelegate itemDelegate = new LoginPlatformItemDelegate(this);
    /**
     * Package-private so ArrowVisibilityScrollListener can toggle it; it is assigned before
     * setupPlatformList adds that listener, so it is non-null whenever a scroll callback fires.
     */
    final ImageView arrowDown;

    public AccountBindFrame(Object[] data) {
        super("view_account_binding_v2", data);
        this.setTitle(UjTools.GetStringResource("title_bind_account"));
        // The order matters: arrowDown and platformList must be looked up before setupPlatformList
        // uses them, and onViewsReady comes last, once the list has its adapter and listeners.
        this.arrowDown = (ImageView)this.getView("imgDown");
        this.platformList = (RecyclerView)this.getView("list_menu");
        this.setupPlatformList();
        this.onViewsReady();
    }

    @Override
    protected boolean isPersistent() {
        return true;
    }

    @Override
    protected void onRefresh(Object[] data) {
        // The base refresh runs first, then the rows are redrawn so each one's linked or
        // not-linked image is filled again from the current item state.
        super.onRefresh(data);
        this.refreshAdapter();
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        this.refreshAdapter();
    }

    /**
     * The null check covers any call made before setupPlatformList has assigned the adapter; an
     * empty list, for example when no login type is enabled, skips the redraw.
     */
    private void refreshAdapter() {
        if (this.platformAdapter != null && this.platformAdapter.getItemCount() > 0) {
            this.platformAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Type 3 goes first when it is enabled, then every other enabled type from 0 to 29 in
     * ascending order; 3 is skipped in the loop so it never appears twice, and 9 is never listed.
     * Example: with types 1, 3, 6 and 9 enabled, the rows are 3, 1, 6.
     */
    private void setupPlatformList() {
        List<SinglePlatformItem> items = new ArrayList<>();
        if (MarsDefine.isLoginTypeEnabled(3)) {
            items.add(new SinglePlatformItem(3));
        }

        for (int i = 0; i < 30; ++i) {
            if (9 != i
                    && 3 != i
                    && MarsDefine.isLoginTypeEnabled(i)) {
                items.add(new SinglePlatformItem(i));
            }
        }
        this.platformAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), items);
        this.platformAdapter.addItemViewDelegate(this.itemDelegate);
        this.platformAdapter.setRecyclerView(this.platformList);
        // The row height share is set once here, 0.32 in landscape and 0.16 in portrait, so a
        // later rotation does not change it for this frame.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            this.platformAdapter.setItemHeightPercent(0.32F);
        } else {
            this.platformAdapter.setItemHeightPercent(0.16F);
        }

        this.platformList.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        this.platformList.setAdapter(this.platformAdapter);
        this.platformList.addOnScrollListener(new ArrowVisibilityScrollListener(this));
        // With splitting off, a second finger goes to the row the first finger touched, so two
        // bind buttons cannot be pressed at the same time.
        this.platformList.setMotionEventSplittingEnabled(false);
    }

    /**
     * Each handled type sets SetIsUJLoginUI(true) on both paths; with LOGIN_SUCCESS it calls that
     * type's bind method directly, otherwise it records the matching ACTION_BIND value and calls
     * LoginByHashAccountId. Any type other than 1, 3, 6, 22 or 23 falls through the switch and
     * only gets the debug log.
     */
    final void bindPlatform(int type) {
        UjLog.LogDebug("doBindPlatform : " + type);
        switch (type) {
            case 6:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByTwitter();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 1: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3: {
                // The sign-out runs before the login-state check, so it happens whether the bind
                // is immediate or deferred.
                GooglePlatform.Instance().SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByGooglePlay();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 22: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    // Unlike the other types, 22 goes through the generic BindBySNS, passing its
                    // own type number, 0 and an empty String array.
                    LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 23: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByApple();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
        }
    }

    /**
     * Mirrors bindPlatform for the same five types and the same login-state split, but calls the
     * UnBind methods and records the ACTION_UNBIND values; any other type only logs.
     */
    final void unbindPlatform(int type) {
        UjLog.LogDebug("doUnBindPlatform : " + type);
        switch (type) {
            case 6:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindTwitter();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 1: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3: {
                // As in bindPlatform, GooglePlatform is signed out before either path is taken.
                GooglePlatform.Instance().SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindGooglePlay();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 22: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    // The generic UnBindSNS receives type 22 and null as its second argument.
                    LoginMgr.Instance().UnBindSNS(22, null);
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 23: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindApple();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
        }
    }
}

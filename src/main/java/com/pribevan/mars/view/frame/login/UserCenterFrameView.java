/*
 * Builds the user-center menu screen. Menu indices 0 to 13 are checked against
 * MarsDefine.isMenuEnabled, and each enabled index becomes a SingleUserCenterItem row. The
 * adapter, row height, divider and scroll listener are then wired up before onViewsReady.
 * Package-visible helpers open an embedded web frame, log in again with a follow-up action, or
 * show another account's login panel. The frame reports itself as not cancelable, and onRefresh
 * and onResume redraw the rows.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.frame.base.BaseFrameView;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFrameView extends BaseFrameView {
    UJUserCenterItemAdapter adapter = null;
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = this.wrapListener(new UserCenterItemClickListener(this));
    final ImageView downArrow;

    public UserCenterFrameView(Object[] params) {
        super("view_user_center", params);
        this.setTitle(UjTools.GetStringResource("title_user_center"));
        this.downArrow = (ImageView) this.findView("imgDown");
        List<SingleUserCenterItem> list = new ArrayList<>();

        // Rows keep index order, and disabled indices are simply skipped. For example, if only
        // index 3 is disabled, the list holds 13 rows and every later row moves up one position.
        for (int i = 0; i < 14; ++i) {
            if (MarsDefine.isMenuEnabled(i)) {
                SingleUserCenterItem singleUserCenterItem = new SingleUserCenterItem(i);
                // The test is on the item's menuType, not the loop index, so only items whose type
                // resolves to 0 get the linked-status flag.
                if (singleUserCenterItem.menuType == 0) {
                    singleUserCenterItem.enableLinkedStatus = true;
                }

                list.add(singleUserCenterItem);
            }
        }

        this.adapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), list);
        this.adapter.addItemViewDelegate(new UserCenterItemDelegate(this.getViewManager()));
        this.adapter.setOnItemClickListener(this.itemClickListener);
        // In landscape each row gets twice the height share: 0.32 instead of 0.16.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            this.adapter.setItemHeightPercent(0.32F);
        } else {
            this.adapter.setItemHeightPercent(0.16F);
        }

        RecyclerView rView = (RecyclerView) this.findView("list_menu");
        rView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        rView.setAdapter(this.adapter);
        rView.addOnScrollListener(new UserCenterScrollListener(this));
        rView.setMotionEventSplittingEnabled(false);
        this.onViewsReady();
    }

    private void refreshAdapter() {
        if (this.adapter != null && this.adapter.getItemCount() > 0) {
            this.adapter.notifyDataSetChanged();
        }

    }

    final void openWebView(String title, String url) {
        // Frame 120 receives these values by position: url first, title second, the layout name
        // third.
        String[] param = new String[]{url, title, "view_webview_embedded"};
        ViewManager.Instance().showFrameWithData(120, param);
    }

    @Override
    protected void onRefresh(Object[] params) {
        this.refreshAdapter();
    }

    /** Logs in again with the stored account first; the action runs after the login. */
    final void requestLogin(LoginMgr.ActionAfterLogin action) {
        // Both settings are stored on LoginMgr before LoginByHashAccountId is called, so they are
        // already in place when that login starts.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        LoginMgr.Instance().SetActionAfterLogin(action);
        LoginMgr.Instance().LoginByHashAccountId();
    }

    /** Opens the login panel for another account; only CLIENT_UI_TYPE 1 selects frame 114. */
    final void switchBinding() {
        // The changing-account flag is set before the next frame is shown, so it is already on
        // when that frame opens.
        ViewManager.Instance().setChangingAccount(true);
        ViewManager.Instance().showFrameWithoutHistory(MarsDefine.CLIENT_UI_TYPE == 1 ? 114 : 109);
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are redrawn on every return to this frame, but only if the list holds at least
        // one row.
        this.refreshAdapter();
    }
}

/*
 * Fills one account-binding row with the platform's sign-in image and name, a linked or not-linked
 * status image chosen from item.isLinked(), and a touch listener on the button. It keeps the
 * owning AccountBindFrame as host for that listener.
 */
package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.delegate.AccountBindingItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

class LoginPlatformItemDelegate extends AccountBindingItemDelegate {
    final AccountBindFrame host;

    LoginPlatformItemDelegate(AccountBindFrame accountBindFrame) {
        this.host = accountBindFrame;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {
        holder.setImageButtonResource("imgButton", UjTools.GetResourceId("drawable", item.getPlatformSignInWithImgName()));
        holder.setText("textItemName", item.getPlatformName());
        // The status image is chosen again each time the row is filled, so redrawing the list
        // shows the current link state.
        if (item.isLinked()) {
            holder.setImageResource("imgBindingStatus", UjTools.GetResourceId("drawable", item.getPlatformLinkedImage()));
        } else {
            holder.setImageResource("imgBindingStatus", UjTools.GetResourceId("drawable", item.getPlatformNotLinkedImage()));
        }

        // When click the bind button
        holder.setButtonOnTouchListener("imgButton", new PlatformBindClickListener(this, item));
    }

    @Override
    public int getItemViewLayoutId() {
        // The layout is looked up by name on each call through getIdentifier, which returns 0 if
        // the package has no such layout.
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_account_binding_menu_item_v2", "layout", MarsMain.Instance().GetContext().getPackageName());
    }
}

/*
 * Fills one row of the account-binding list from a SinglePlatformItem: platform name, platform
 * icon, and a linked or not-linked status image. Drawable names from the item are turned into
 * resource IDs through UjTools. isForViewType accepts every item, so this delegate handles all
 * rows it is registered for.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

public class AccountBindingItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {
        //Set icon and name
        holder.setText("textItemName", item.getPlatformName())
                .setImageResource("imgIcon", UjTools.GetResourceId("drawable", item.getPlatformIconName()));

        // isLinked asks LoginMgr each time the row is filled, so a recycled row shows the binding
        // state as of this bind rather than any stored value.
        if (item.isLinked())
            holder.setImageResource("imgBindingStatus", UjTools.GetResourceId("drawable", item.getPlatformLinkedImage()));
        else
            holder.setImageResource("imgBindingStatus", UjTools.GetResourceId("drawable", item.getPlatformNotLinkedImage()));
    }

    @Override
    public int getItemViewLayoutId() {
        // The layout is resolved by name at call time through the app context; Android's
        // getIdentifier returns 0 if no such layout exists in the package.
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_account_binding_menu_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        return true;
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {

    }
}

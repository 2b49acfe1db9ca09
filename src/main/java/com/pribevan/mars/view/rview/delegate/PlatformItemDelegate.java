/*
 * Delegate that builds every row of the login platform list from one layout, showing the
 * platform's sign-in image and name. The image is made non-clickable and the bind-status mark is
 * hidden when the holder is created, so taps on the image go to the row's click listener.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

/**
 * A row of the login list: the platform's sign-in image; a tap on it is a tap on the row.
 */
public class PlatformItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_account_binding_menu_item_v2");
    }

    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        // Accepts every item, so in UJRViewAdapterBase any delegate added after this one is never
        // chosen.
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {
        // The drawable is found by the name the item supplies, and the calls chain because each
        // setter returns the holder.
        holder.setImageButtonResource("imgButton", UjTools.GetResourceId("drawable", item.getPlatformSignInWithImgName()))
                .setText("textItemName", item.getPlatformName());
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
        // With the image not clickable, a tap on it falls through to the row view, whose click
        // listener the adapter installed.
        holder.getView("imgButton").setClickable(false);
        // The shared layout has a bind-status mark that this list never uses, so it is removed
        // from layout once per holder.
        holder.getView("imgBindingStatus").setVisibility(View.GONE);
    }
}

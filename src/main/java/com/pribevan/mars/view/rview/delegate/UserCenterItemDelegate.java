package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

/**
 * Binds one user-center menu row. Only types 0, 9, 10 and 11 with enableLinkedStatus set get a
 * linked or not-linked end icon. Every other row gets the default end icon.
 */
public class UserCenterItemDelegate implements UJRViewItemDelegateBase<SingleUserCenterItem> {
    private final ViewManager manager;

    public UserCenterItemDelegate(ViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleUserCenterItem item, int position) {
        //Set icon and name
        holder.setText("textTitle", item.getMenuTitle())
                .setImageResource("iconImage", UjTools.GetResourceId("drawable", item.getIconName()));

        //bind icon (phone verify, email verify, mojoy email verify)
        if (item.enableLinkedStatus) {
            if (item.menuType == 0 || item.menuType == 9
                    || item.menuType == 10
                    || item.menuType == 11) {
                // getLinkStatus is evaluated on every bind, so it may query the login state and
                // bind stores each time a row scrolls into view.
                if (item.getLinkStatus()) {
                    holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", item.getUserCenterLinkedImage()));

                    if (item.menuType == 10
                            || item.menuType == 9
                            || item.menuType == 11)
                        holder.setItemEnabled(true);
                    else if (item.menuType != 0) {
                        holder.setItemEnabled(false);
                    }
                    // A linked row is enabled and returns before the default icon below can
                    // replace the linked image.
                    return;
                } else
                    holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", item.getUserCenterNotLinkedImage()));

                // This return keeps the not-linked image from being replaced by the default icon.
                return;
            }
        }

        // This is the fallback icon, also used when enableLinkedStatus is true but menuType is
        // not 0 or 9–11.
        holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", "butn_25_00"));
    }

    @Override
    public int getItemViewLayoutId() {
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_material_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SingleUserCenterItem item, int position) {
        return true;
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {

    }
}

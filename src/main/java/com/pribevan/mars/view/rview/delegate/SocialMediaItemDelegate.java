/*
 * Binds a fan-page entry to a shared row layout whose id is looked up by name at runtime. Every
 * item is accepted, and each fill sets the title text, the entry's named icon and a fixed trailing
 * icon, all addressed by view name.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

/**
 * A fan-page row: the page's icon and name, in the user-centre row layout.
 */
public class SocialMediaItemDelegate implements UJRViewItemDelegateBase<SingleSocialMediaItem> {
    private final ViewManager manager;

    public SocialMediaItemDelegate(ViewManager manager) {
        this.manager = manager;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_material_item");
    }

    /**
     * Accepts every item and position without inspecting them.
     */
    @Override
    public boolean isForViewType(SingleSocialMediaItem item, int position) {
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleSocialMediaItem item, int position) {
        // Drawable ids are resolved from the entry's icon name on each fill, while the trailing
        // icon name is the same for every row.
        holder.setText("textTitle", item.entry.name)
                .setImageResource("iconImage", UjTools.GetResourceId("drawable", item.entry.icon))
                .setImageResource("endIconImage", UjTools.GetResourceId("drawable", "butn_25_00"));
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
    }
}

/*
 * Shows fan-page entries as a scrolling list. The constructor copies every FanPageEntry from
 * FanPageManager into a SingleSocialMediaItem and hands that list to an adapter with a row
 * delegate and a wrapped click listener. It then picks a row height by orientation and attaches
 * the adapter, a divider and a scroll listener to the RecyclerView, calling onViewsReady last. The
 * list is built only once; onRefresh and onResume only ask the adapter to redraw the rows it
 * already holds.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.fanpage.FanPageEntry;
import com.pribevan.mars.core.fanpage.FanPageManager;
import com.pribevan.mars.view.frame.base.BaseFrameView;
import com.pribevan.mars.view.rview.UJSocialMediaItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.SocialMediaItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.ArrayList;
import java.util.List;

public class FanPageFrameView extends BaseFrameView {
    /**
     * Field initializers run right after the super constructor, so this listener already exists
     * when the constructor body registers it with the adapter.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = this.wrapListener(new FanPageItemClickListener(this));
    final ImageView downArrow;
    final UJSocialMediaItemAdapter adapter;

    public FanPageFrameView(Object[] params) {
        super("view_fanpage", params);
        this.setTitle(UjTools.GetStringResource("title_fan_page"));
        this.downArrow = (ImageView) this.findView("imgDown");
        RecyclerView rView = (RecyclerView) this.findView("list_menu");
        List<SingleSocialMediaItem> list = new ArrayList<>();

        // A null page list leaves the adapter with an empty list instead of failing, and later
        // redraw requests are then skipped.
        if (FanPageManager.Instance().getPages() != null) {
            for (FanPageEntry entry : FanPageManager.Instance().getPages()) {
                list.add(new SingleSocialMediaItem(entry));
            }
        }

        this.adapter = new UJSocialMediaItemAdapter(MarsMain.Instance().GetContext(), list);
        this.adapter.addItemViewDelegate(new SocialMediaItemDelegate(this.getViewManager()));
        this.adapter.setOnItemClickListener(this.itemClickListener);
        this.adapter.setRecyclerView(rView);
        // Same row heights as the user-center menu: 0.32 in landscape, otherwise 0.16.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            this.adapter.setItemHeightPercent(0.32F);
        } else {
            this.adapter.setItemHeightPercent(0.16F);
        }

        rView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        rView.setAdapter(this.adapter);
        rView.addOnScrollListener(new ScrollArrowVisibilityListener(this));
        // With splitting off, a second finger is sent to the row the first finger touched, so two
        // rows cannot be pressed at once.
        rView.setMotionEventSplittingEnabled(false);
        this.onViewsReady();
    }

    private void refreshAdapter() {
        UjLog.LogDebug(" DoUpdate");
        // Notifies only when there is at least one row; with zero fan pages nothing is redrawn.
        if (this.adapter != null && this.adapter.getItemCount() > 0) {
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onRefresh(Object[] params) {
        this.refreshAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshAdapter();
    }
}

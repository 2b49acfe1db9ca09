/*
 * Turns a tap on a fan-page row into FanPageManager.selectFanPage for the entry at that position
 * in the frame's adapter.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.core.fanpage.FanPageManager;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;

/**
 * A tap on a fan-page row opens that page.
 */
class FanPageItemClickListener implements UJRViewAdapterBase.OnItemClickListener {
    final FanPageFrameView frame;

    FanPageItemClickListener(FanPageFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void onItemClick(View view, UJRViewHolder holder, int position) {
        // position indexes the frame's adapter, not the holder.
        FanPageManager.selectFanPage(frame.adapter.getItem(position).entry);
    }
}

/*
 * Shows FanPageFrameView's down arrow only while its list can still scroll downward, checking
 * again after every scroll event.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ScrollArrowVisibilityListener extends RecyclerView.OnScrollListener {
    final FanPageFrameView fanPageFrame;

    ScrollArrowVisibilityListener(FanPageFrameView fanPageFrame) {
        this.fanPageFrame = fanPageFrame;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // canScrollVertically(1) is false at the bottom, which hides the arrow; INVISIBLE keeps
        // its space.
        this.fanPageFrame.downArrow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}

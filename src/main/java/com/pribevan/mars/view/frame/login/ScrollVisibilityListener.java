/*
 * Scroll listener for the user-center list that shows the frame's down arrow only while the list
 * can still scroll further down.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    final  UserCenterFrameView frame;

    ScrollVisibilityListener(UserCenterFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void onScrollStateChanged( RecyclerView recyclerView,  int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled( RecyclerView recyclerView,  int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Direction 1 checks downward scrolling; at the bottom it is false, and the arrow becomes
        // invisible while keeping its layout space.
        boolean canScrollDown = recyclerView.canScrollVertically(1);

        frame.downArrow.setVisibility(canScrollDown ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Keeps the account-binding list's down arrow in step with scrolling: after each scroll the arrow
 * is visible only while the list can still move further down.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ArrowVisibilityScrollListener extends RecyclerView.OnScrollListener {
    final AccountBindFrame accountBindFrame;

    ArrowVisibilityScrollListener(AccountBindFrame accountBindFrame) {
        this.accountBindFrame = accountBindFrame;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        this.accountBindFrame.arrowDown.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Updates the scroll arrows of LoginMainFrame's platform list after each scroll: the left and
 * right arrows in landscape, the down arrow in portrait.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;

class LoginArrowScrollListener extends RecyclerView.OnScrollListener {
    final LoginMainFrame loginMainFrame;

    LoginArrowScrollListener(LoginMainFrame loginMainFrame) {
        this.loginMainFrame = loginMainFrame;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // LoginMainFrame only looks up the arrows for the orientation recorded at construction, so
        // after a rotation the arrows for the new orientation may be null; the update is skipped
        // in that case.
        if (this.loginMainFrame.orientation != UjTools.getOrientation())
            return;

        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // Direction 1 checks for more content to the right and -1 to the left, so each arrow
            // shows only while content remains on its side.
            this.loginMainFrame.rightImage.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
            this.loginMainFrame.leftImage.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
        } else {
            this.loginMainFrame.downImage.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

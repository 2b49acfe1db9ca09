package com.pribevan.mars.view.frame.base;

import android.view.View;

/**
 * A frame whose back and close buttons and surrounding area the frame itself controls.
 */
public abstract class PanelFrameViewBase extends FrameViewBase {
    /** When false the back and close buttons stay hidden: the frame decides how it is left. */
    protected boolean closable = true;

    public PanelFrameViewBase(String layoutName, Object[] args) {
        super(layoutName, args);
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        if (!closable)
            setFrameVisibility(View.INVISIBLE);
    }

    public void setBackButtonVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    /** Replaces what a tap on the area around the panel does. */
    public void SetRootBtnBackOnClicklistener(View.OnClickListener listener) {
        rootBack.setOnClickListener(listener);
    }
}

package com.pribevan.mars.core.view;

import android.view.View;

/**
 * One screen shown by a FrameManager inside its root dialog. The manager marks a frame for pause or
 * destroy while navigating and then calls pause/destroy; resume and setArgs run when an existing
 * frame is shown again, refresh when all frames are refreshed.
 */
public abstract class Frame {
    private boolean destroyMarked = false;
    private boolean pauseMarked = false;
    /** The data the frame was last shown with; handed back by getRefreshData. */
    protected Object[] args;

    protected Frame(Object[] args) {
        this.args = args;
    }

    /** The root view the manager puts into its dialog. */
    public abstract View getView();

    public boolean isDestroyMarked() {
        return destroyMarked;
    }

    public void markDestroy() {
        destroyMarked = true;
    }

    public boolean isPauseMarked() {
        return pauseMarked;
    }

    public void markPause() {
        pauseMarked = true;
    }

    public void destroy() {
        onClose();
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void setArgs(Object[] args) {
        if (args != null)
            this.args = args;
        updateArgs(args);
    }

    public void refresh(Object[] data) {
        onRefresh(data);
    }

    public Object[] getRefreshData() {
        return args;
    }

    /** A persistent frame survives closeAll and the destroy of other frames. */
    protected boolean isPersistent() {
        return false;
    }

    /** Called when the root dialog shows this frame. */
    public void onShow() {
    }

    /** Called when the root dialog is dismissed while this frame is in it. */
    public void onHide() {
    }

    public void onResume() {
    }

    protected void onPause() {
    }

    /** Called when the frame is destroyed. */
    protected void onClose() {
    }

    /** Called with the data of a new show of this existing frame (may be null). */
    protected void updateArgs(Object[] args) {
    }

    /** Called with getRefreshData() when the manager refreshes all frames. */
    protected void onRefresh(Object[] data) {
    }
}

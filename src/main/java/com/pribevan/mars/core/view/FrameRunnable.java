/*
 * Captures the arguments of one FrameManager.showFrame call so the call can be posted and run
 * later with the values given at construction; the data array is kept by reference, not copied.
 */
package com.pribevan.mars.core.view;

/**
 * Runs one FrameManager.showFrame on the UI thread (posted by postShowFrame).
 */
class FrameRunnable implements Runnable {
    final FrameManager manager;
    final int target;
    final boolean resume;
    final boolean destroy;
    final boolean previous;
    final Object[] data;

    FrameRunnable(FrameManager manager, int target, boolean resume, boolean destroy, boolean previous, Object[] data) {
        this.manager = manager;
        this.target = target;
        this.resume = resume;
        this.destroy = destroy;
        this.previous = previous;
        this.data = data;
    }

    @Override
    public void run() {
        manager.showFrame(target, resume, destroy, previous, data);
    }
}

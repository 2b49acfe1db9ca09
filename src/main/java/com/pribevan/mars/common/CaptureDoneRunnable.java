package com.pribevan.mars.common;

/**
 * Ends the projection once the frame is taken; its onStop then releases the rest.
 */
class CaptureDoneRunnable implements Runnable {
    private final ProjectionProxyActivity act;

    CaptureDoneRunnable(ProjectionProxyActivity act) {
        this.act = act;
    }

    @Override
    public void run() {
        if (act.mediaProjection != null) {
            act.mediaProjection.stop();
        }
    }
}

package com.pribevan.mars.common;

/**
 * Runs when the projection stops: releases the virtual display and the image reader and ends the
 * capture thread.
 */
class CaptureStopRunnable implements Runnable {
    private final ProjectionProxyActivity act;

    CaptureStopRunnable(ProjectionProxyActivity act) {
        this.act = act;
    }

    @Override
    public void run() {
        if (act.virtualDisplay != null) act.virtualDisplay.release();
        if (act.imageReader != null) {
            act.imageReader.setOnImageAvailableListener(null, null);
            act.imageReader.close();
        }
        act.handler.getLooper().quitSafely();
    }
}

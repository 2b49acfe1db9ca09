package com.pribevan.mars.common;

import android.os.Handler;
import android.os.Looper;

/**
 * The capture's own looper thread: it gives the activity the handler on which the virtual
 * display, the image reader and the projection callback run.
 */
class CaptureThread extends Thread {
    private final ProjectionProxyActivity act;

    CaptureThread(ProjectionProxyActivity act) {
        this.act = act;
    }

    @Override
    public void run() {
        Looper.prepare();
        act.handler = new Handler(Looper.myLooper());
        Looper.loop();
    }
}

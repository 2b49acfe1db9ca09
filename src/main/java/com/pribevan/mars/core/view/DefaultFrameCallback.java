package com.pribevan.mars.core.view;

import com.pribevan.mars.core.common.utils.UjLog;

/**
 * The callback every handler slot holds until a subclass sets its own: it only logs.
 */
class DefaultFrameCallback implements FrameManager.FrameCallback {
    final FrameManager manager;

    DefaultFrameCallback(FrameManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCallback(FrameMessage data) {
        UjLog.LogDebug("[FrameManager] no callback for message, current frame " + manager.getCurrentFrameId());
    }
}

package com.pribevan.mars.core.view;

import com.pribevan.mars.core.common.utils.WaitProgressManager;

/**
 * Run after the frames changed (closeAll, refreshAllFrames): puts a pending wait overlay back on
 * top of whatever window is showing now.
 */
class FrameStateSync {
    void sync() {
        WaitProgressManager.Instance().CheckCurrentProgress();
    }
}

/*
 * While the activity's capturing flag is set, converts the newest frame from the reader to an
 * ARGB_8888 bitmap, logs the result of saving it, and hands control to onCaptureFinished.
 */
package com.pribevan.mars.common;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Takes the first frame of the capture, saves it as the screenshot and ends the capture.
 */
class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    private final ProjectionProxyActivity act;

    ImageAvailableListener(ProjectionProxyActivity act) {
        this.act = act;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        if (!act.capturing) return;
        // acquireLatestImage skips older queued frames and returns null when none is ready.
        Image image = reader.acquireLatestImage();
        if (image == null) return;
        Bitmap bitmap = ProjectionProxyActivity.imageToBitmap(image, Bitmap.Config.ARGB_8888);
        // Closing the image frees its reader slot once the bitmap exists.
        image.close();
        UjLog.LogInfo("[ProjectionProxyActivity] saved " + act.saveScreenshot(bitmap));
        act.onCaptureFinished();
    }
}

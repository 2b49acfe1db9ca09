/*
 * Wraps one screen capture in an activity. onCreate asks for consent once. onActivityResult turns
 * the consent into a MediaProjection and calls startCapture. startCapture starts CaptureThread,
 * builds an RGBA ImageReader sized to the real display and registers the stop callback. It then
 * points a public virtual display at the reader and attaches ImageAvailableListener. The handler
 * field carries every projection, display and image callback. onCaptureFinished posts
 * CaptureDoneRunnable on it and closes the activity.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for screen-capture consent when created, then mirrors the screen into an ImageReader
 * through a virtual display and saves the first frame (UjTools.Screenshot starts it).
 */
public class ProjectionProxyActivity  extends Activity{
    private MediaProjectionManager projectionManager;
    MediaProjection mediaProjection;
    /**
     * Matched against the consent result in onActivityResult.
     */
    private final int captureRequestCode = 100;

    /**
     * Set true after the half-second pause in startCapture, and cleared in onCaptureFinished.
     */
    boolean capturing = false;
    VirtualDisplay virtualDisplay;
    ImageReader imageReader;

    private int density;
    private int screenWidth;
    private int screenHeight;
    private Display display;
    Handler handler;

    FrameListener listener;

    /**
     * Requires mediaProjection to be non-null, which onActivityResult checks before calling.
     */
    private void startCapture(){
        new CaptureThread(this).start();
        try {
            // An interrupt during the 500 ms pause skips setting capturing but does not stop the
            // capture setup below.
            Thread.sleep(500);
            capturing = true;
        } catch (InterruptedException e) {
        }

        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include system bars, so the reader covers the full physical screen and not
        // just the app window.
        display.getRealMetrics(metrics);
        density = metrics.densityDpi;

        UjLog.LogErr("metrics.widthPixels is " + metrics.widthPixels);
        UjLog.LogErr("metrics.heightPixels is " + metrics.heightPixels);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // RGBA_8888 means the first plane holds 4 bytes per pixel. The reader buffers at most 2
        // images.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        // Android 14 refuses a virtual display before a callback is registered.
        mediaProjection.registerCallback(new ProjectionCallback(), handler);
        // The time-stamped file name doubles as the display name. Frames rendered to the display
        // land in the reader's surface.
        virtualDisplay = mediaProjection.createVirtualDisplay(buildFileName(),
                screenWidth, screenHeight, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
                , imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), handler);

    }

    final void onCaptureFinished(){
        capturing = false;
        Log.d("WOW", "Screen captured");
        // Posted through handler so CaptureDoneRunnable runs on the handler's thread, and finish()
        // follows right away.
        handler.post(new CaptureDoneRunnable(this));
        finish();
    }

    /**
     * Rows in the plane can be wider than the image. The bitmap is decoded at the padded width and
     * then cropped. For example, width 1080 with pixelStride 4 and rowStride 4352 gives rowPadding
     * 32 and a 1088-pixel-wide bitmap, which is cropped back to 1080.
     */
    public static Bitmap imageToBitmap(Image img, Bitmap.Config config) {
        int width = img.getWidth();
        int height = img.getHeight();
        final Image.Plane[] planes = img.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * width;
        Log.d("WOW", "pixelStride:"+ pixelStride + ". rowStride:" + rowStride + ". rowPadding" + rowPadding);
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, config);
        bitmap.copyPixelsFromBuffer(buffer);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /**
     * Produces "Mars@" plus the formatted current time plus ".jpg". It is used both as the virtual
     * display name and as the default screenshot name.
     */
    final String buildFileName(){
        Date date = new Date();
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss", Locale.getDefault()).format(date);
        return "Mars" + String.format("@%s.jpg", timestamp);
    }

    /**
     * Saves to the gallery, or with the "appPrivate" extra to the app's Pictures folder. An empty
     * "fileName" extra takes the time-stamped name. Returns where it went, or null.
     */
    final String saveScreenshot(Bitmap bitmap) {
        String name = getIntent().getStringExtra("fileName");
        if (name == null || name.isEmpty()) name = buildFileName();
        if (!getIntent().getBooleanExtra("appPrivate", false))
            return MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, name, null);
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 100 into the app-specific Pictures directory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            UjLog.LogErr("[ProjectionProxyActivity] save failed", e);
            return null;
        }
    }

    /**
     * The system consent screen returns through onActivityResult under captureRequestCode.
     */
    public void ScreenCapture() {
        Intent intent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, captureRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined consent closes the activity without capturing.
        if (RESULT_OK == resultCode && captureRequestCode == requestCode) {
            // The projection is built from the same result code and data that the consent screen
            // returned.
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null) {
                startCapture();
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Asked once; asking in onStart would ask again each time the consent screen closes.
        if (savedInstanceState == null) ScreenCapture();
    }

    public void setListener(FrameListener listener){
        this.listener = listener;
    }

    class ProjectionCallback extends MediaProjection.Callback{

        private ProjectionCallback() {}

        @Override
        public void onStop() {
            // Stopping the projection posts CaptureStopRunnable on the handler rather than running
            // it on the calling thread.
            handler.post(new CaptureStopRunnable(ProjectionProxyActivity.this));
        }
    }

    public interface FrameListener{

    }
}

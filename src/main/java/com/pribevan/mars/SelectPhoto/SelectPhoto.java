package com.pribevan.mars.SelectPhoto;

import android.app.Activity;
import android.content.Intent;

import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Lets the player pick a photo from the gallery or take one with the camera. The picked image
 * comes back to the game through Callback as PNG bytes with its size.
 */
public class SelectPhoto {
    /**
     * The activity takes the ordinal as its "type" extra; 0 (and any other value) opens the
     * gallery, so CAMERA must not be first.
     */
    public enum SelectPhotoType {
        GALLERY,
        CAMERA
    }

    public interface MessageProcess {
        void doEventPhotoSelected(byte[] photo, int width, int height);

        /**
         * photo is null when the player cancelled.
         */
        void doEventPhotoBytes(byte[] photo);

        /**
         * 1 no camera app, 2 file or stream error, 3 unexpected result, 4 no image decoded.
         */
        void doEventPhotoError(String errorCode);
    }

    public static MessageProcess Callback = null;

    /**
     * quality: 0-100, passed to the encoder.
     */
    public static void Open(SelectPhotoType type, int quality) {
        Activity activity = MarsMain.Instance().GetActivity();
        Intent intent = new Intent(activity, SelectPhotoFromGalleryOrCameraActivity.class);
        intent.putExtra("type", type.ordinal());
        intent.putExtra("quality", quality);
        activity.startActivity(intent);
    }

    public static void sendPhoto(byte[] photo, int width, int height) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for SelectPhoto.Callback doEventPhotoSelected");
        else
            Callback.doEventPhotoSelected(photo, width, height);
    }

    public static void sendPhotoBytes(byte[] photo) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for SelectPhoto.Callback doEventPhotoBytes");
        else
            Callback.doEventPhotoBytes(photo);
    }

    public static void sendError(String errorCode) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for SelectPhoto.Callback doEventPhotoError");
        else
            Callback.doEventPhotoError(errorCode);
    }
}

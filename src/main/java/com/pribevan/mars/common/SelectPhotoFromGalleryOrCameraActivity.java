/*
 * Gets a single photo from the camera or the gallery, chosen by the "type" intent extra. It
 * decodes the photo, applies the Exif rotation or flip, encodes it as PNG and passes the bytes and
 * size to SelectPhoto.sendPhoto. A cancelled pick sends null bytes. Failures send a string error
 * code through SelectPhoto.sendError. For the camera, the output file is created under
 * app-specific storage and shared through FileProvider. Its path is kept in photoPath and saved
 * across activity recreation.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SelectPhotoFromGalleryOrCameraActivity extends Activity {
    /**
     * Set by createImageFile and restored in onCreate. It is read only on the camera result path.
     */
    private String photoPath = "";

    /**
     * Below API 24, and when the tag cannot be read, the result is ORIENTATION_NORMAL.
     */
    private int getExifOrientation(Uri selectedImage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The stream is opened through the content resolver, so it serves both file URIs from
            // the camera path and content URIs from the gallery.
            try (InputStream input = MarsMain.Instance().GetContext().getContentResolver().openInputStream(selectedImage)) {
                ExifInterface ei = new ExifInterface(input);
                return ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                UjLog.LogErr("錯誤");
            }
        }

        return ExifInterface.ORIENTATION_NORMAL;
    }

    private Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private File createImageFile() throws IOException {
        // The string is used as a subdirectory name under the app's external files directory.
        File storageDir = getExternalFilesDir("vnd.android.cursor.dir/image");
        File image = File.createTempFile(
                takePictureCache,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured photo can be read back
        photoPath = image.getAbsolutePath();
        return image;
    }

    private static final String takePictureCache = "takePictureCache";
    /**
     * Code 1 means no app can handle the camera intent.
     */
    private static final String GetImageFileErrorCode1 = "1";

    private void finishWithCode(String code){
        SelectPhoto.sendError(code);
        finish();
    }

    /**
     * Code 2 means the camera file could not be created or the picked image could not be opened.
     * Code 3 means a result other than OK or cancelled. Code 4 means no bitmap was decoded.
     */
    private static final String GetImageFileErrorCode2 = "2";
    private static final String GetImageFileErrorCode3 = "3";
    private static final String GetImageFileErrorCode4 = "4";
    public static Bitmap flipBitmap(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors along that axis. For example, horizontal true and vertical false
        // scales x by -1 and leaves y at 1.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private void launchCamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // After this error photoFile stays null, so the camera intent is never launched.
                finishWithCode(GetImageFileErrorCode2);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        MarsMain.Instance().GetContext().getPackageName() + ".fileprovider",
                        photoFile);
                // The camera app writes the full-size image to this URI. The result intent
                // therefore carries no image, and onActivityResult reads the file from photoPath
                // instead.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2);
            }
        } else {
            finishWithCode(GetImageFileErrorCode1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int degree = ExifInterface.ORIENTATION_NORMAL;
        Bitmap bitmap = null;
        // Request code 2 comes from the camera and request code 1 from the gallery picker. Any
        // other code leaves bitmap null and ends with error code 4.
        if(requestCode == 2) {
            if(resultCode == Activity.RESULT_OK) {
                // The result can be null if the file cannot be decoded, and that case also ends
                // with error code 4.
                bitmap = BitmapFactory.decodeFile(photoPath);
                degree = getExifOrientation(Uri.fromFile(new File(photoPath)));
            }else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    SelectPhoto.sendPhotoBytes(null);
                    finish();
                    return;
                }
                finishWithCode(GetImageFileErrorCode3);
                return;
            }
        }
        else if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                try {
                    InputStream is = MarsMain.Instance().GetContext().getContentResolver().openInputStream(imageUri);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bitmap = BitmapFactory.decodeStream(bis);
                    bis.close();
                } catch (IOException e) {
                    finishWithCode(GetImageFileErrorCode2);
                    return;
                }
                degree = getExifOrientation(imageUri);
            }else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    SelectPhoto.sendPhotoBytes(null);
                    finish();
                    return;
                }
                finishWithCode(GetImageFileErrorCode3);
                return;
            }
        }

        if(bitmap != null) {
            // Rotations and single-axis flips are applied. The transpose, transverse and normal
            // orientations leave the bitmap as decoded.
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    bitmap = flipBitmap(bitmap, false, true);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    bitmap = flipBitmap(bitmap, true, false);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int qualityRatio = getIntent().getIntExtra("quality", 80);  // int | 0-100 quality ratio, except PNG is lossless
            // The size is read after rotation, so a 90 or 270 degree turn swaps the reported width
            // and height.
            bitmap.compress(Bitmap.CompressFormat.PNG, qualityRatio, stream);
           SelectPhoto.sendPhoto(stream.toByteArray(), bitmap.getWidth() , bitmap.getHeight());
        }else{
            finishWithCode(GetImageFileErrorCode4);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If this value were lost while the camera app is open, the camera result would try to
        // decode an empty path.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the picker or camera app is open: its result comes back to this activity
        if (savedInstanceState != null) {
            // Returning here skips launching a second picker or camera, because the open one will
            // still deliver its result to this activity.
            photoPath = savedInstanceState.getString("photoPath", "");
            return;
        }

        int type = getIntent().getIntExtra("type", 0);
        // Any type other than CAMERA's ordinal, including the default 0 when the extra is absent,
        // opens the gallery picker instead, unless CAMERA's ordinal is 0.
        if(type == SelectPhoto.SelectPhotoType.CAMERA.ordinal()) {
            launchCamera();
        }else {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, 1);
        }
    }
}

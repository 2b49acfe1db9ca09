/*
 * Robolectric tests of SelectPhoto. open starts the picker activity as the game would, and each
 * test plays the gallery or camera app by answering the picker's result request. The SelectPhoto
 * callback is recorded as strings in got: photo with width, height and whether bytes came back,
 * bytes with the array, or error with its code. The camera test also recreates the picker while
 * the camera is open, to check that the pending photo still comes back.
 */
package com.pribevan.mars.SelectPhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;
import com.pribevan.mars.core.MarsMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoTest {
    private Activity game;
    /**
     * Collects every callback of one test in order, so the assertions compare the whole sequence;
     * JUnit makes a fresh instance, and so a fresh list, per test.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MarsMain.Instance().Init(game);
        SelectPhoto.Callback = new SelectPhoto.MessageProcess() {
            public void doEventPhotoSelected(byte[] photo, int width, int height) { got.add("photo " + width + "x" + height + " " + (photo.length > 0)); }
            // Concatenation prints a null array as "null", which is how a cancelled pick shows up.
            public void doEventPhotoBytes(byte[] photo) { got.add("bytes " + photo); }
            public void doEventPhotoError(String code) { got.add("error " + code); }
        };
    }

    // Opens the picker as the game would and returns it with the request it made.
    private SelectPhotoFromGalleryOrCameraActivity open(SelectPhoto.SelectPhotoType type) {
        SelectPhoto.Open(type, 80);
        Intent started = shadowOf(game).getNextStartedActivity();
        // Built from the exact intent the game started, so the picker sees the same extras.
        return Robolectric.buildActivity(SelectPhotoFromGalleryOrCameraActivity.class, started).setup().get();
    }

    private static void writePng(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void galleryPickComesBackAsBytesWithSize() throws Exception {
        SelectPhotoFromGalleryOrCameraActivity act = open(SelectPhoto.SelectPhotoType.GALLERY);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(game.getCacheDir(), "picked.png");
        writePng(file, 6, 3);
        // The 6x3 file must be reported as 6x3 with non-empty bytes.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("[photo 6x3 true]", got.toString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void cameraPhotoComesBackAsBytesWithSize() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registering a resolver for the image-capture intent lets it resolve to an app under
        // Robolectric.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        SelectPhotoFromGalleryOrCameraActivity act = open(SelectPhoto.SelectPhotoType.CAMERA);
        ShadowActivity.IntentForResult shot = shadowOf(act).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pribevan.mars.fileprovider", output.getAuthority());
        // The camera app writes the photo where it was told to.
        File dir = act.getExternalFilesDir("vnd.android.cursor.dir/image");
        // The picker has already created the output file here, so the first listed file is where
        // the camera writes; its 4x5 size is what must come back.
        writePng(dir.listFiles()[0], 4, 5);
        // A null data intent is passed because the photo is read from the output file, not from
        // the result.
        shadowOf(act).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("[photo 4x5 true]", got.toString());

        // The picker is recreated (e.g. a rotation) while the camera app is open, and waits for its photo
        ActivityController<SelectPhotoFromGalleryOrCameraActivity> picker = Robolectric.buildActivity(SelectPhotoFromGalleryOrCameraActivity.class, act.getIntent()).setup();
        shot = shadowOf(picker.get()).getNextStartedActivityForResult();
        // The new picker's output name is its URI's last path segment, written in the same
        // directory before the recreation.
        writePng(new File(dir, ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()), 4, 5);
        picker.recreate();
        // The result goes to the recreated instance, which must still know its output file to
        // report a second 4x5 photo.
        shadowOf(picker.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("[photo 4x5 true, photo 4x5 true]", got.toString());
    }

    @Test
    public void cancelAndUnreadableImage() {
        SelectPhotoFromGalleryOrCameraActivity act = open(SelectPhoto.SelectPhotoType.GALLERY);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // A cancelled pick reports bytes with a null array and no error.
        shadowOf(act).receiveResult(pick, Activity.RESULT_CANCELED, null);

        act = open(SelectPhoto.SelectPhotoType.GALLERY);
        pick = shadowOf(act).getNextStartedActivityForResult().intent;
        Uri missing = Uri.fromFile(new File(game.getCacheDir(), "missing.png"));
        // A URI to a file that was never written cannot be read, which gives error 2 after the
        // earlier null bytes.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(missing));
        assertEquals("[bytes null, error 2]", got.toString());
        assertTrue(act.isFinishing());
    }
}

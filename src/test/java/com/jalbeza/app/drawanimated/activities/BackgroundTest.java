/*
 * Drives the background menu of PainterActivity and checks what reaches the drawing view: a plain
 * colour, a bundled picture, a gallery pick and a camera photo. It also checks the sampling helper
 * and the permission refusals. The gallery and camera tests grant permissions and write real PNG
 * files where the activity will read them. They then deliver the activity result as the picker or
 * camera app would.
 */
package com.jalbeza.app.drawanimated.activities;

import static com.jalbeza.app.drawanimated.activities.Screen.choose;
import static com.jalbeza.app.drawanimated.activities.Screen.dialog;
import static com.jalbeza.app.drawanimated.activities.Screen.lastStarted;
import static com.jalbeza.app.drawanimated.activities.Screen.ok;
import static com.jalbeza.app.drawanimated.activities.Screen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalbeza.app.drawanimated.domain.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /**
     * Runs before every test, so each one sees external storage reported as mounted.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void colourAndPictureBackgrounds() {
        PainterActivity activity = start();
        choose(activity.buttonBackground, "color");
        // Accepting the colour dialog as it opens replaces the picture background with the colour
        // 0xFFC169FB. The picture background then reads null.
        ok(dialog());
        assertNull(activity.drawingView.getSelectedBackground());
        assertEquals(0xFFC169FB, (int) activity.drawingView.getSelectedBackgroundColor());

        choose(activity.buttonBackground, "sky");
        // Choosing a bundled picture sets a frame that remembers its asset path and holds a
        // decoded bitmap.
        Frame sky = activity.drawingView.getSelectedBackground();
        assertEquals("sky.png", sky.assetPath);
        // The 720x1280 picture is sampled down by two toward the 320x470 canvas.
        assertEquals(360, sky.bitmap.getWidth());
    }

    @Test
    public void galleryPictureIsDecodedFittedAndCopied() throws IOException {
        PainterActivity activity = start();
        // With write permission already granted, choosing gallery starts the picker at once, with
        // no request to answer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(activity.buttonBackground, "gallery");
        Intent chooser = lastStarted();
        // The started intent is a chooser, so the ACTION_PICK action is read from the intent it
        // wraps in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.png");
        // Registers a media row, then writes a 300x600 PNG at the file path that the activity's
        // getPath resolves for that URI, so the picked result points at a real image.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File picked = new File(activity.getPath(uri, activity));
        picked.getParentFile().mkdirs();
        picture(picked, 300, 600);
        // Delivers the pick as a RESULT_OK answer to the chooser request, with the URI as data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        Frame background = activity.drawingView.getSelectedBackground();
        // The 300x600 pick comes back 720 wide, and the copy stored at filePath decodes at that
        // same width.
        assertEquals(720, background.bitmap.getWidth());
        assertEquals(720, BitmapFactory.decodeFile(background.filePath).getWidth());
    }

    @Test
    public void cameraPhotoIsSampledFittedTurnedUprightAndCopied() throws IOException {
        PainterActivity activity = start();
        // The photo action needs both write and camera permissions, so both are granted before
        // choosing it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        choose(activity.buttonBackground, "photo");
        Intent camera = lastStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 1600x1200 picture at the EXTRA_OUTPUT location that the camera intent names.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1600, 1200);
        // The camera result carries no data intent, so the activity must read the file it asked
        // the camera to write.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // Sampled by 8 to 200x150, fitted to the 320-wide canvas as 320x240, then turned upright.
        Frame background = activity.drawingView.getSelectedBackground();
        // Turning upright swaps the fitted 320x240 to 240x320. The saved copy is stored already
        // turned.
        assertEquals(240, background.bitmap.getWidth());
        assertEquals(320, background.bitmap.getHeight());
        assertEquals(240, BitmapFactory.decodeFile(background.filePath).getWidth());
    }

    @Test
    public void calculateInSampleSizeKeepsThePictureAtLeastAsLargeAsTheTarget() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 4000;
        bounds.outHeight = 3000;
        // At factor 4 the decode is 1000x750, still at least 500 each way. At 8 the height 375
        // would fall short, so 4 is expected.
        assertEquals(4, PainterActivity.calculateInSampleSize(bounds, 500, 500));
        // A target equal to the source size needs no sampling, so the factor is 1.
        assertEquals(1, PainterActivity.calculateInSampleSize(bounds, 4000, 3000));
    }

    @Test
    public void eachActionAsksForItsPermissionsAndADenialSaysSo() {
        PainterActivity activity = start();
        choose(activity.buttonBackground, "gallery");
        // Denying the gallery's single permission cancels the pick and shows its refusal toast.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Cannot select photo without permission.", ShadowToast.getTextOfLatestToast());
        choose(activity.buttonBackground, "photo");
        // Photo asks for two permissions, and a denial of the second one alone is enough to
        // refuse.
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Cannot take photo without permission.", ShadowToast.getTextOfLatestToast());
        // Saving and sharing each ask for one permission and refuse with their own text.
        choose(activity.buttonTools, "save as photo");
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Cannot write without permission.", ShadowToast.getTextOfLatestToast());
        choose(activity.buttonTools, "share a photo");
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Cannot share without permission.", ShadowToast.getTextOfLatestToast());

        // Reads the latest started intent and discards it, so the check below looks only at the
        // launch that follows.
        lastStarted();
        choose(activity.buttonBackground, "photo");
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // With both photo permissions granted, the camera intent is started.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastStarted().getAction());
    }

    /**
     * Answers the activity's latest permission request with the given results, one per requested
     * permission. The length check fails if the activity asked for a different number.
     */
    private static void answer(PainterActivity activity, int... grants) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(grants.length, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    /**
     * Fills a bitmap of the given size with one colour, writes it to the file as a full-quality
     * PNG and returns that file.
     */
    private static File picture(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3060C0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

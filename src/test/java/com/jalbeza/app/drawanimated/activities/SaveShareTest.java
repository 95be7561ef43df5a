/*
 * Robolectric tests drive the painter screen through the Screen helpers and check what saving and
 * sharing leave behind. Each test starts the activity, opens the tools dialog and picks an item.
 * It then inspects the files under external storage, the latest toast, or the last started intent.
 * The storage test instead calls StorageHelper.getFile directly while switching the external
 * storage state.
 */
package com.jalbeza.app.drawanimated.activities;

import static com.jalbeza.app.drawanimated.activities.Screen.choose;
import static com.jalbeza.app.drawanimated.activities.Screen.lastStarted;
import static com.jalbeza.app.drawanimated.activities.Screen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.jalbeza.app.drawanimated.R;
import com.jalbeza.app.drawanimated.helpers.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    /**
     * Runs before each test so that saving is not stopped by a missing storage permission.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void saveAsPhotoWritesAJpegIntoWallpainterAndSaysWhere() {
        PainterActivity activity = start();
        choose(activity.buttonTools, "save as photo");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "wallpainter").listFiles();
        assertEquals(1, saved.length);
        // The file name is "wallpainter_" followed by digits and ".jpg", for example
        // wallpainter_123.jpg; a non-empty length shows the picture was actually written.
        assertTrue(saved[0].getName().matches("wallpainter_\\d+\\.jpg"));
        assertTrue(saved[0].length() > 0);
        // The toast carries the absolute path of the file that was just saved.
        assertEquals("Saved: " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsPhotoSaysSoWhenItCannotWriteTheFile() throws Exception {
        PainterActivity activity = start();
        // A file where the wallpainter folder goes: the picture's file cannot be opened.
        new File(Environment.getExternalStorageDirectory(), "wallpainter").createNewFile();
        choose(activity.buttonTools, "save as photo");
        // When the folder cannot hold the file, the user sees the failed_saved_photo string
        // instead of a path.
        assertEquals(activity.getString(R.string.failed_saved_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAPhotoSavesItAndOffersItToOtherApps() {
        PainterActivity activity = start();
        choose(activity.buttonTools, "share a photo");
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra, and that intent
        // must carry a stream to share.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing goes through saving, so exactly one file appears in the wallpainter folder.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "wallpainter").list().length);
    }

    @Test
    public void storageFilesGoToThePhotosFolderOnlyWhenStorageIsMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = StorageHelper.getFile(RuntimeEnvironment.getApplication(), "x", StorageHelper.TYPE_PHOTO);
        // With storage mounted, the name "x" becomes Animated_Draw/photos/IMG_x.jpg under the
        // external storage directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Animated_Draw/photos/IMG_x.jpg"), photo);
        // getFile also creates the photos folder.
        assertTrue(photo.getParentFile().isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, getFile returns null, even for a null name.
        assertNull(StorageHelper.getFile(RuntimeEnvironment.getApplication(), null, StorageHelper.TYPE_PHOTO));
    }
}

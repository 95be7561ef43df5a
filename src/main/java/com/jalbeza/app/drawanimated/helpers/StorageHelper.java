/*
 * Hands out image files under Animated_Draw/photos in app storage and creates that folder when it
 * is missing. Both lookups return null unless external storage reports mounted, and the storage
 * used is external when writable, internal otherwise. Names are IMG_ plus either a given name or a
 * yyyyMMdd_HHmmss timestamp, with a .jpg ending.
 */
package com.jalbeza.app.drawanimated.helpers;

import android.content.Context;
import android.os.Environment;

import com.jalbeza.app.drawanimated.Const;
import com.sromku.simple.storage.SimpleStorage;
import com.sromku.simple.storage.Storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageHelper implements Const {

    public static final int TYPE_PHOTO = 0;

    private StorageHelper() { }

    public static File getFile(Context c, String n_file, int type) {

        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Storage storage = getStorage(c);
            File result = null;
            // A null name falls back to the current timestamp, so two calls within the same second
            // get the same name; a given name such as abc becomes IMG_abc.jpg.
            if(n_file == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                n_file = sdf.format(new Date());
            }

            switch (type) {
                case TYPE_PHOTO:
                    String pathtophoto = "Animated_Draw/photos";
                    if (!storage.isDirectoryExists(pathtophoto)) {
                        storage.createDirectory(pathtophoto);
                    }
                    result = storage.getFile(pathtophoto, "IMG_" + n_file + ".jpg");
                    break;
                // Types other than TYPE_PHOTO leave result null.
                default:
            }
            return result;
        }
        return null;
    }

    /**
     * Behaves as getFile with TYPE_PHOTO and a null name.
     */
    public static File getPhotoFile(Context c) {

        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Storage storage = getStorage(c);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String pathtophoto = "Animated_Draw/photos";
            if (!storage.isDirectoryExists(pathtophoto)) {
                storage.createDirectory(pathtophoto);
            }

            return storage.getFile(pathtophoto, "IMG_" + sdf.format(new Date()) + ".jpg");
        }
        return null;
    }

    public static Storage getStorage(Context c) {
        // external storage when available, internal storage otherwise
        return SimpleStorage.isExternalStorageWritable() ?  SimpleStorage.getExternalStorage():
                SimpleStorage.getInternalStorage(c);
    }
}

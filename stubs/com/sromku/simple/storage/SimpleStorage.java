// Stand-in for the simple-storage library (not served by any registry here), under the shrunk
// names the app calls: c() external storage writable, a() external, a(Context) internal.
package com.sromku.simple.storage;

import android.content.Context;
import android.os.Environment;

public class SimpleStorage {

    public static boolean c() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Storage a() {
        return new Storage(Environment.getExternalStorageDirectory());
    }

    public static Storage a(Context context) {
        return new Storage(context.getFilesDir());
    }
}

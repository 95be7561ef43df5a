// Stand-in for camocode's common tools library (not served by any registry here): decodes a
// picture from the app's assets, sampled toward the size asked.
package com.camocode.android.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTools {

    public static Bitmap getBitmapFromAsset(Context context, String name, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, name, options);
            options.inSampleSize = Tools.sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return decode(context, name, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, String name, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

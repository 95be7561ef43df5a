// Stand-in for camocode's common tools library (not served by any registry here): picture
// decoding, network state and stamp overlap, done for real.
package com.camocode.android.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

    /**
     * The largest power of two that keeps the decoded picture at least width x height; a size of
     * 0 means no sampling.
     */
    static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * How much of stamp b lies inside stamp a, in percent of b's area.
     */
    public static int calculatePercentOverlap(Rect a, Rect b) {
        Rect overlap = new Rect();
        if (!overlap.setIntersect(a, b)) {
            return 0;
        }
        return (int) (100L * overlap.width() * overlap.height() / ((long) b.width() * b.height()));
    }
}

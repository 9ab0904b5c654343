package com.talbeno.pocketpill.drugdictionary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image file scaled down to about the size it is shown at.
 */
public class ImageUtil {

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * as large as the requested width and height.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // A size of 0 (a view not measured yet) counts as 1 pixel.
        while (halfHeight / inSampleSize >= Math.max(reqHeight, 1) && halfWidth / inSampleSize >= Math.max(reqWidth, 1)) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

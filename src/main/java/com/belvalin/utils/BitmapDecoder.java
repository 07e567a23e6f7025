/*
 * Decodes image files into bitmaps, either with a fixed sample size or with one chosen so the
 * result stays at or above a requested size, and scales bitmaps through a matrix.
 * decodeSampledBitmap reads the file twice. The first read gets the bounds only, and the second
 * gets the pixels with the sample size that calculateInSampleSize derives from those bounds.
 */
package com.belvalin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapDecoder {

    /**
     * Picks the largest power of two that keeps both halved dimensions at or above the request;
     * reqWidth and reqHeight are expected to be positive. For 4000x3000 with a 1000x750 request
     * the halves are 2000x1500, so the loop doubles to 2, then to 4, then stops because 1500/4=375
     * is below 750. It returns 4, which decodes to 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // An image already within the request in both dimensions keeps a sample size of 1.
        if (options.outHeight > reqHeight
                || options.outWidth > reqWidth) {

            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize <<= 1;
            }
        }

        return inSampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap bm, float sx, float sy) {
        if (bm == null) {
            return null;
        }
        Bitmap scaledBitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // Filtering is on, so scaled pixels are smoothed. A null bitmap gives null before any
        // matrix work.
        scaledBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        return scaledBitmap;
    }

    public static Bitmap decodeWithSampleSize(String filePath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decodeFile(filePath, options);
    }

    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass returns no bitmap but fills outWidth and
        // outHeight.
        decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Must be cleared before the second pass, or that pass would again return only the bounds.
        options.inJustDecodeBounds = false;
        return decodeFile(filePath, options);
    }

    private static Bitmap decodeFile(String filePath, BitmapFactory.Options options) {
        Bitmap result = null;
        // Each call opens a fresh stream because a decode consumes it, and try-with-resources
        // closes it. A missing or unreadable file is logged and gives null.
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(filePath))) {
            result = BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}

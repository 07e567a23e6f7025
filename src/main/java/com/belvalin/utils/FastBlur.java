/*
 * Blurs a bitmap with a radius from 1 to 25, using the RenderScript blur intrinsic above SDK 16
 * and a two-pass stack blur on older versions. The constructor keeps the input as the source and a
 * mutable copy as the output. On the old path it also reads the copy's pixels into buffers that
 * blur filters in place. For radii in range, blur writes into and returns the same work bitmap
 * each time. Loop counters, sums and buffers all live in fields, so one instance holds the state
 * of a single blur.
 */
package com.belvalin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.lang.reflect.Array;

public class FastBlur {
    Context context;
    Bitmap sourceBitmap;
    Bitmap workBitmap;

    public FastBlur(Context context, Bitmap image) {
        // A null image leaves every field unset.
        if (image != null) {
            this.context = context;
            this.sourceBitmap = image;
            try {
                // The mutable copy is the writable target that both blur paths write into.
                this.workBitmap = image.copy(image.getConfig(), true);
                if (this.workBitmap == null) {
                    throw new IllegalStateException("copy returned null");
                }
            } catch (Throwable e) {
                // On any failure, such as running out of memory, the image is shrunk to a quarter
                // of each dimension and used as both the source and the base of the copy.
                // scaleBitmap recycles the caller's original bitmap in this case.
                e.printStackTrace();
                Bitmap scaledBitmap = scaleBitmap(image, image.getWidth() / 4, image.getHeight() / 4);
                this.sourceBitmap = scaledBitmap;
                this.workBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
            }
            initBuffers(context);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int desWidth, int desHeight) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are target size over source size, so 800x600 to 200x150 gives 0.25 on both
        // axes.
        matrix.postScale(((float) desWidth) / ((float) srcWidth), ((float) desHeight) / ((float) srcHeight));
        Bitmap dstbmp;
        try {
            dstbmp = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // The retry takes only the top-left quarter of the source region, with the same scale
            // factors.
            dstbmp = Bitmap.createBitmap(bitmap, 0, 0, srcWidth / 2, srcHeight / 2, matrix, false);
        }
        // The input is recycled whichever attempt succeeds, so it must not be used after this
        // call.
        bitmap.recycle();
        return dstbmp;
    }

    int pixelCount;
    int height;
    int width;
    int pixelIndex;
    int row;
    int col;

    int[] pixels;
    int[] redOut;
    int[] greenOut;
    int[] blueOut;
    int[] clampIndex;
    /**
     * Runs only for SDK 16 and below. The RenderScript path works on the bitmaps directly and
     * needs none of these buffers.
     */
    private void initBuffers(Context context) {
        if (Build.VERSION.SDK_INT <= 16) {
            this.width = this.workBitmap.getWidth();
            this.height = this.workBitmap.getHeight();
            // Packed ARGB values, row by row, at index row*width+col. The vertical pass writes its
            // results back into this array.
            this.pixels = new int[(this.width*this.height)];
            workBitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
            this.maxX = this.width - 1;
            this.maxY = this.height - 1;
            this.pixelCount = this.width * this.height;
            redOut = new int[this.pixelCount];
            greenOut = new int[this.pixelCount];
            blueOut = new int[this.pixelCount];
            // Sized for the longer side because the horizontal pass stores column offsets in it
            // and the vertical pass later stores row offsets.
            this.clampIndex = new int[Math.max(this.width, this.height)];
        }
    }

    RenderScript renderScript;
    Allocation inAllocation;
    Allocation outAllocation;
    ScriptIntrinsicBlur blurScript;

    /**
     * Ring buffer of kernelSize RGB entries for the pixels under the kernel; stackIndex marks the
     * centre entry.
     */
    int[][] stack;
    int tableIndex;
    int radiusPlusOne;
    int[] divTable;
    int rowStart;
    int rowOffset;
    int kernelSize;
    int[] stackEntry;

    int stackIndex;
    int divisor;
    int weight;
    int pixel;
    int rotIndex;
    /**
     * The plain sums are the weighted kernel totals. The in sums cover the centre and the pixels
     * before it, and the out sums cover the pixels after it. One step of the slide adjusts the
     * totals through these instead of re-summing the kernel.
     */
    int rSum, gSum, bSum, rInSum, gInSum, bInSum, rOutSum, gOutSum, bOutSum;
    int maxX;
    int maxY;
    @SuppressLint("NewApi")
    public Bitmap blur(int radius) {
        // Radii outside 1..25 return the unblurred source; 25 is also the largest radius the
        // intrinsic accepts.
        if (radius <= 0 || radius > 25) {
            return sourceBitmap;
        }
        if (Build.VERSION.SDK_INT > 16) {
            // A RenderScript context is created and destroyed on every call.
            this.renderScript = RenderScript.create(this.context);
            this.inAllocation = Allocation.createFromBitmap(this.renderScript, this.sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            this.outAllocation = Allocation.createTyped(this.renderScript, this.inAllocation.getType());
            this.blurScript = ScriptIntrinsicBlur.create(this.renderScript, Element.U8_4(this.renderScript));
            this.blurScript.setRadius((float) radius);
            this.blurScript.setInput(this.inAllocation);
            this.blurScript.forEach(this.outAllocation);
            // The result is copied into workBitmap, leaving the source bitmap untouched.
            this.outAllocation.copyTo(this.workBitmap);
            this.renderScript.destroy();
            return this.workBitmap;
        } else if (radius < 1) {
            return sourceBitmap;
        } else {
            // Stack blur fallback: horizontal pass, then vertical pass.
            kernelSize = radius + radius + 1;
            // (kernelSize+1)>>1 equals radius+1, and its square is the sum of the triangular
            // weights. Radius 2 gives weights 1,2,3,2,1 and a divisor of 9.
            divisor = kernelSize+1>>1;
            divisor *= divisor;
            // Lookup that replaces division. A weighted sum of 8-bit values is at most
            // 255*divisor, below the table length of 256*divisor. For radius 2 the maximum is 2295
            // against 2304 entries.
            divTable = new int[(256 * divisor)];
            for (tableIndex = 0; tableIndex < 256 * divisor; tableIndex++) {
                divTable[tableIndex] = tableIndex / divisor;
            }
            pixelIndex = 0;
            rowStart = 0;
            // Builds an int[kernelSize][3] array.
            stack = (int[][]) Array.newInstance(Integer.TYPE, new int[]{kernelSize, 3});
            radiusPlusOne = radius + 1;
            for (row = 0; row < this.height; row++) {
                bSum = 0;
                gSum = 0;
                rSum = 0;
                bInSum = 0;
                gInSum = 0;
                rInSum = 0;
                bOutSum = 0;
                gOutSum = 0;
                rOutSum = 0;
                for (tableIndex = -radius; tableIndex <= radius; tableIndex++) {
                    // Fills the kernel for the row's first pixel. Positions left of column 0
                    // repeat column 0, and positions past maxX repeat the last column.
                    pixel = this.pixels[pixelIndex + Math.min(maxX, Math.max(tableIndex, 0))];
                    stackEntry = stack[tableIndex + radius];
                    stackEntry[0] = (pixel & 0xff0000) >> 16;
                    stackEntry[1] = (pixel & 0xff00) >> 8;
                    stackEntry[2] = pixel & 0xff;
                    // The weight is radius+1 at the centre and drops by one per step outward.
                    weight = radiusPlusOne - Math.abs(tableIndex);
                    rSum += stackEntry[0] * weight;
                    gSum += stackEntry[1] * weight;
                    bSum += stackEntry[2] * weight;
                    if (tableIndex > 0) {
                        rOutSum += stackEntry[0];
                        gOutSum += stackEntry[1];
                        bOutSum += stackEntry[2];
                    } else {
                        rInSum += stackEntry[0];
                        gInSum += stackEntry[1];
                        bInSum += stackEntry[2];
                    }
                }
                stackIndex = radius;
                for (col = 0; col < this.width; col++) {
                    // The horizontal results go into separate channel arrays that the vertical
                    // pass reads; alpha is not carried here.
                    redOut[pixelIndex] = this.divTable[rSum];
                    greenOut[pixelIndex] = this.divTable[gSum];
                    blueOut[pixelIndex] = this.divTable[bSum];
                    // Moving right, subtracting the in sums lowers the weight of the centre and
                    // every earlier pixel by one. The oldest entry then leaves the in sums, and
                    // its slot is reused for the pixel entering on the right.
                    rSum -= rInSum;
                    gSum -= gInSum;
                    bSum -= bInSum;
                    rotIndex = (stackIndex - radius) + kernelSize;
                    stackEntry = stack[rotIndex % kernelSize];
                    rInSum -= stackEntry[0];
                    gInSum -= stackEntry[1];
                    bInSum -= stackEntry[2];
                    if (row == 0) {
                        // The entering column, col+radius+1 clamped to maxX, is the same in every
                        // row, so it is computed on the first row and reused.
                        this.clampIndex[col] = Math.min((col + radius) + 1, this.maxX);
                    }
                    pixel = this.pixels[rowStart + this.clampIndex[col]];
                    stackEntry[0] = (pixel & 0xff0000) >> 16;
                    stackEntry[1] = (pixel & 0xff00) >> 8;
                    stackEntry[2] = pixel & 0xff;
                    rOutSum += stackEntry[0];
                    gOutSum += stackEntry[1];
                    bOutSum += stackEntry[2];
                    // Adding the out sums raises every later weight by one, so the newly entered
                    // pixel starts at weight 1.
                    rSum += rOutSum;
                    gSum += gOutSum;
                    bSum += bOutSum;
                    // Advancing the centre moves the new centre entry from the out sums to the in
                    // sums.
                    stackIndex = (stackIndex + 1) % kernelSize;
                    stackEntry = stack[stackIndex % kernelSize];
                    rInSum += stackEntry[0];
                    gInSum += stackEntry[1];
                    bInSum += stackEntry[2];
                    rOutSum -= stackEntry[0];
                    gOutSum -= stackEntry[1];
                    bOutSum -= stackEntry[2];
                    pixelIndex++;
                }
                rowStart += this.width;
            }
            for (col = 0; col < this.width; col++) {
                bSum = 0;
                gSum = 0;
                rSum = 0;
                bInSum = 0;
                gInSum = 0;
                rInSum = 0;
                bOutSum = 0;
                gOutSum = 0;
                rOutSum = 0;
                // The vertical pass runs the same slide down each column over the horizontal
                // results. rowOffset starts radius rows above the top, and negative offsets are
                // clamped to row 0.
                rowOffset = (-radius) * this.width;
                for (tableIndex = -radius; tableIndex <= radius; tableIndex++) {
                    pixelIndex = col + Math.max(0, rowOffset);
                    stackEntry = stack[tableIndex + radius];
                    stackEntry[0] = redOut[pixelIndex];
                    stackEntry[1] = greenOut[pixelIndex];
                    stackEntry[2] = blueOut[pixelIndex];
                    weight = radiusPlusOne - Math.abs(tableIndex);
                    rSum += redOut[pixelIndex] * weight;
                    gSum += greenOut[pixelIndex] * weight;
                    bSum += blueOut[pixelIndex] * weight;
                    if (tableIndex > 0) {
                        rOutSum += stackEntry[0];
                        gOutSum += stackEntry[1];
                        bOutSum += stackEntry[2];
                    } else {
                        rInSum += stackEntry[0];
                        gInSum += stackEntry[1];
                        bInSum += stackEntry[2];
                    }
                    // rowOffset stops growing at maxY, so in an image shorter than the kernel the
                    // lower positions repeat the last row.
                    if (tableIndex < this.maxY) {
                        rowOffset += this.width;
                    }
                }
                pixelIndex = col;
                stackIndex = radius;
                for (row = 0; row < this.height; row++) {
                    // Keep the original alpha channel.
                    pixels[pixelIndex] = (~0xffffff & pixels[pixelIndex]) | (this.divTable[rSum] << 16) | (this.divTable[gSum] << 8) | this.divTable[bSum];
                    rSum -= rInSum;
                    gSum -= gInSum;
                    bSum -= bInSum;
                    rotIndex = (stackIndex - radius) + kernelSize;
                    stackEntry = stack[rotIndex % kernelSize];
                    rInSum -= stackEntry[0];
                    gInSum -= stackEntry[1];
                    bInSum -= stackEntry[2];
                    if (col == 0) {
                        // Precomputed on the first column as a pixel offset: the entering row,
                        // row+radius+1 clamped to maxY, times width.
                        clampIndex[row] = Math.min(row + radiusPlusOne, this.maxY) * this.width;
                    }
                    pixel = col + this.clampIndex[row];
                    stackEntry[0] = redOut[pixel];
                    stackEntry[1] = greenOut[pixel];
                    stackEntry[2] = blueOut[pixel];
                    rOutSum += stackEntry[0];
                    gOutSum += stackEntry[1];
                    bOutSum += stackEntry[2];
                    rSum += rOutSum;
                    gSum += gOutSum;
                    bSum += bOutSum;
                    stackIndex = (stackIndex + 1) % kernelSize;
                    stackEntry = stack[stackIndex];
                    rInSum += stackEntry[0];
                    gInSum += stackEntry[1];
                    bInSum += stackEntry[2];
                    rOutSum -= stackEntry[0];
                    gOutSum -= stackEntry[1];
                    bOutSum -= stackEntry[2];
                    // Moves one row down in the same column.
                    pixelIndex += this.width;
                }
            }
            Log.e("pix", this.width + " " + this.height + " " + this.pixels.length);
            // Because pixels was overwritten in place, calling blur again on this path blurs the
            // already blurred pixels.
            this.workBitmap.setPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
            return this.workBitmap;
        }
    }
}

package com.belvalin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.belvalin.utils.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Builds the picture that is shared to other apps: a title above a snapshot and a line of text
 * below, on white, saved as a PNG that the share intents attach.
 */
public final class ShareImageBuilder {

    private static final ShareImageBuilder INSTANCE = new ShareImageBuilder();

    /**
     * Replaced on every build; this singleton keeps only the last result, shared by all callers.
     */
    private File savedImageFile;

    private ShareImageBuilder() {
    }

    public static ShareImageBuilder getInstance() {
        return INSTANCE;
    }

    /** The PNG written by the last buildShareImage, or null when that failed. */
    public File getSavedImageFile() {
        return savedImageFile;
    }

    /**
     * snapshot must not be null; it is not recycled here, only the composed image is. Returns null
     * when saving fails.
     */
    public File buildShareImage(Context context, String title, String subtitle, Bitmap snapshot) {
        int padding = DeviceUtils.dpToPx(context, 16);
        TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextSize(DeviceUtils.dpToPx(context, 18));
        TextPaint subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setColor(Color.DKGRAY);
        subtitlePaint.setTextSize(DeviceUtils.dpToPx(context, 14));

        // Each text band is one line high plus padding; text wider than the image is cut off.
        int titleHeight = (int) (titlePaint.getFontSpacing() + padding);
        int subtitleHeight = (int) (subtitlePaint.getFontSpacing() + padding);
        int width = snapshot.getWidth() + 2 * padding;
        // At 2x density padding is 32px: a 1080x600 snapshot gives width 1144 and height 664 plus
        // both text bands.
        int height = padding + titleHeight + snapshot.getHeight() + subtitleHeight + padding;

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        // drawText takes the baseline; ascent is negative, so subtracting it puts the glyph tops
        // on the padding line.
        float y = padding - titlePaint.ascent();
        canvas.drawText(title == null ? "" : title, padding, y, titlePaint);
        canvas.drawBitmap(snapshot, padding, padding + titleHeight, null);
        // One more padding below the snapshot, then the subtitle baseline is placed the same way.
        y = padding + titleHeight + snapshot.getHeight() + padding - subtitlePaint.ascent();
        canvas.drawText(subtitle == null ? "" : subtitle, padding, y, subtitlePaint);

        // The external cache when it exists, the internal cache otherwise.
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "share");
        // A failed mkdirs shows up when the file is opened, and that is caught below.
        dir.mkdirs();
        // Fixed name: each build replaces the previous file.
        File file = new File(dir, "share_image.png");
        FileOutputStream out = null;
        // Cleared first, so a failed save leaves null rather than the previous file.
        savedImageFile = null;
        try {
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            savedImageFile = file;
        } catch (Exception e) {
            Logger.logError("", "### share image not saved: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(out);
            // The composed bitmap is recycled in every case; only the PNG outlives the call.
            image.recycle();
        }
        return savedImageFile;
    }
}

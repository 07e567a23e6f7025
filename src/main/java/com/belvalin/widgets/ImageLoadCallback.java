package com.belvalin.widgets;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Hands an image loaded for one slot of a MultiImageView to that slot.
 */
class ImageLoadCallback extends SimpleImageLoadingListener {
    private final MultiImageView view;
    /**
     * Slot index fixed when the request is made, so a late result still goes to the slot it was
     * requested for.
     */
    private final int pos;

    ImageLoadCallback(MultiImageView view, int pos) {
        this.view = view;
        this.pos = pos;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap is dropped and the slot is left as it was.
        if (loadedImage != null) {
            this.view.putBitmap(pos, loadedImage);
        }
    }
}

/*
 * A dialog that plays a GIF for an ImageItem. Callers must call setImage before the dialog is
 * shown, because onAttachedToWindow sizes the GifImageView to the item's width and height and then
 * asks GifLoader for the bytes at its url. While the bytes load, the progress bar shows and the
 * GIF view is invisible. The response swaps the two and starts playback only if bytes arrived and
 * the view's tag still matches the url.
 */
package com.belvalin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.belvalin.beans.ImageItem;
import com.belvalin.decoder.GifImageView;
import com.belvalin.image.GifLoader;
import com.belvalin.lite.R;

public class GifPreviewDialog extends Dialog {

    public GifPreviewDialog(Context context) {
        super(context, R.style.jf);
        setContentView(R.layout.cw);
        gifView = (GifImageView) findViewById(R.id.j4);
        progressBar = (ProgressBar) findViewById(R.id.mv);
        findViewById(R.id.mu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sizes the view in raw pixels from the item's width and height; the cast requires the GIF
     * view's parent to be a RelativeLayout.
     */
    private void resizeToImage() {
        if (image != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)gifView.getLayoutParams();
            lp.width = image.width;
            lp.height = image.height;
            gifView.setLayoutParams(lp);
        }
    }

    public void setImage(ImageItem image) {
        this.image = image;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        resizeToImage();
        GifLoader.loadGif(gifView, image.url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                progressBar.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                if (bytes != null && bytes.length > 0) {
                    // Plays the bytes only if the view's tag equals this item's url, so a response
                    // for a different url is not drawn into this view.
                    if (gifView.getTag().equals(image.url)) {
                        gifView.setBytes(bytes);
                        gifView.start();
                    }
                }
            }
        });
        // The loading state is set after the request is started; the listener reverses it when the
        // response arrives.
        progressBar.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.INVISIBLE);

    }
    GifImageView gifView;
    ProgressBar progressBar;
    ImageItem image;
}

package com.belvalin.decoder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.nio.ByteBuffer;

/**
 * ImageView that plays an animated GIF given as bytes: setBytes shows its first frame, start
 * animates it (looping) until stop.
 */
public class GifImageView extends ImageView {
    private byte[] bytes;
    private Movie movie;
    private long movieStart;
    private boolean animating;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The GIF to play; its first frame is shown at once. */
    public void setBytes(byte[] bytes) {
        // The previous animation is stopped before its bytes and Movie are replaced.
        stop();
        this.bytes = bytes;
        movie = null;
        if (bytes != null && bytes.length > 0) {
            // Gives the first frame. On null, whatever image was shown before stays.
            Bitmap first = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (first != null) {
                setImageBitmap(first);
            }
        }
    }

    /** Animates the GIF set with setBytes. */
    public void start() {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        animating = true;
        // On API 28 and up, ImageDecoder is tried first. Movie is used below 28 or when that
        // decode throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && startAnimatedDrawable()) {
            return;
        }
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        // A zero duration would make the modulo in onDraw divide by zero, so such a Movie is
        // dropped and nothing animates.
        if (movie == null || movie.duration() <= 0) {
            movie = null;
            animating = false;
            return;
        }
        // Movie drawing needs a software layer; hardware-accelerated canvases do not render it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Base time for the frame that onDraw picks.
        movieStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        animating = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        movie = null;
    }

    public boolean isAnimating() {
        return animating;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private boolean startAnimatedDrawable() {
        try {
            // ByteBuffer.wrap shares the array rather than copying it. Any decode exception falls
            // back to Movie.
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
            // Returns true even for a drawable that is not Animatable. That still image is shown
            // and Movie is not tried.
            return true;
        } catch (Exception e) {
            Log.e("GifImageView", "cannot decode gif: " + e);
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || !animating) {
            super.onDraw(canvas);
            return;
        }
        // Example: with a 1200 ms duration and 3500 ms since start, the frame at 1100 ms is shown.
        // The result is always below the duration, so the int cast is safe.
        int time = (int) ((SystemClock.uptimeMillis() - movieStart) % movie.duration());
        movie.setTime(time);
        // Fit-center. A 300x100 movie in a 600x400 view gets scale min(2, 4) = 2 and is drawn
        // 600x200 at offset (0, 100).
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Schedules the next frame. The loop ends only when stop clears movie or animating.
        postInvalidateOnAnimation();
    }
}

/*
 * Preloads four emoji sets into static slots that callers read by index 0 to 3 (happy, angry, sad,
 * shocked); each set is a still image plus a four-frame one-shot animation. preload first creates
 * a private disk cache, then starts all twenty image loads. Each load reads from that cache if the
 * file exists, and otherwise downloads the image and saves the bitmap there for next time. Still
 * images fill their slot as soon as they arrive, but an animation is assembled only when all four
 * of its frames are present. isReady turns true once all eight slots are filled, and clearEmojis
 * empties them so that a later preload loads again.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;

public class EmojiLoader {

    /**
     * Set lazily by initDiskCache, which preload calls first; loads are only started from preload,
     * after this is set.
     */
    private static EmojiDiskCache diskCache;

    /**
     * Indexed by emoji set: 0 happy, 1 angry, 2 sad, 3 shocked. A slot stays null until its image
     * has loaded.
     */
    private static final Drawable[] staticEmojis = new Drawable[4];
    private static final AnimationDrawable[] animatedEmojis = new AnimationDrawable[4];

    /**
     * Each set must hold exactly five entries, since loadEmojiSet reads positions 0 to 4 without a
     * length check.
     */
    private static final String[] happyUrls = {
            "http://assets.example/emoji/happy/00.png",
            "http://assets.example/emoji/happy/01.png",
            "http://assets.example/emoji/happy/02.png",
            "http://assets.example/emoji/happy/03.png",
            "http://assets.example/emoji/happy/04.png"
    };

    private static final String[] angryUrls = {
            "http://assets.example/emoji/angry/00.png",
            "http://assets.example/emoji/angry/01.png",
            "http://assets.example/emoji/angry/02.png",
            "http://assets.example/emoji/angry/03.png",
            "http://assets.example/emoji/angry/04.png"
    };

    private static final String[] sadUrls = {
            "http://assets.example/emoji/sad/00.png",
            "http://assets.example/emoji/sad/01.png",
            "http://assets.example/emoji/sad/02.png",
            "http://assets.example/emoji/sad/03.png",
            "http://assets.example/emoji/sad/04.png"
    };

    private static final String[] shockedUrls = {
            "http://assets.example/emoji/shocked/00.png",
            "http://assets.example/emoji/shocked/01.png",
            "http://assets.example/emoji/shocked/02.png",
            "http://assets.example/emoji/shocked/03.png",
            "http://assets.example/emoji/shocked/04.png"
    };

    /**
     * Returns null until that set's still image has loaded; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Drawable getStaticEmoji(int index) {
        return staticEmojis[index];
    }

    // Loads from the local emoji cache when present, otherwise downloads and stores the image.
    private static void loadImageToCache(String url, final SimpleImageLoadingListener listener) {
        // The emoji cache is looked up by the original URL, so a hit is loaded through a file URI
        // and a miss goes to the network.
        File file = DiskCacheUtils.findInCache(url, diskCache);
        String loadUrl = url;
        if (file != null) {
            loadUrl = "file:///" + file.getAbsolutePath();
        }

        final String finalUrl = loadUrl;
        ImageLoader.getInstance().loadImage(loadUrl, ImageOptions.getNoDiskCacheOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }
                // Only network loads are written back, because a bitmap read from the cache file
                // is already stored. The save is keyed by the original URL, matching the lookup
                // above.
                if (!finalUrl.startsWith("file:///")) {
                    saveToDisk(finalUrl, loadedImage);
                }
            }
        });
    }

    // The first url is the static image, the remaining four are the animation frames.
    private static void loadEmojiSet(String[] urls, final int index) {
        // The four frame callbacks below share these slots, each writing only its own position, so
        // frame order stays 0 to 3 whatever order the downloads finish in.
        final Bitmap[] bitmaps = new Bitmap[4];

        loadImageToCache(urls[0], new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    staticEmojis[index] = new BitmapDrawable(loadedImage);
                }
            }
        });

        // One drawable is shared by the frame callbacks and is published only by buildAnimation. A
        // failed frame is never stored, because only onLoadingComplete is handled. In that case
        // this set's animation is never published and isReady stays false.
        final AnimationDrawable animation = new AnimationDrawable();

        loadImageToCache(urls[1], new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    bitmaps[0] = loadedImage;
                    buildAnimation(animation, bitmaps, index);
                }
            }
        });

        loadImageToCache(urls[2], new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    bitmaps[1] = loadedImage;
                    buildAnimation(animation, bitmaps, index);
                }
            }
        });

        loadImageToCache(urls[3], new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    bitmaps[2] = loadedImage;
                    buildAnimation(animation, bitmaps, index);
                }
            }
        });

        loadImageToCache(urls[4], new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    bitmaps[3] = loadedImage;
                    buildAnimation(animation, bitmaps, index);
                }
            }
        });

    }

    public static boolean isReady() {
        // All eight slots must be filled. A single missing still image or frame keeps this false,
        // so the next preload starts every load again.
        return staticEmojis[0] != null && staticEmojis[1] != null && staticEmojis[2] != null && staticEmojis[3] != null &&
                animatedEmojis[0] != null && animatedEmojis[1] != null && animatedEmojis[2] != null && animatedEmojis[3] != null;
    }

    public static AnimationDrawable getAnimatedEmoji(int index) {
        return animatedEmojis[index];
    }

    public static void preload() {
        initDiskCache();
        // Returning early skips all work when everything is already in memory; otherwise all four
        // sets are reloaded, including ones that already succeeded.
        if (isReady()) {
            return;
        }
        // Call order here does not affect placement, because each loader writes to its own fixed
        // index.
        loadAngry();
        loadHappy();
        loadSad();
        loadShocked();
    }

    private static void buildAnimation(AnimationDrawable animation, Bitmap[] bitmaps, int index) {
        // Each frame callback calls this, but only a call that finds all four bitmaps present adds
        // frames. Four frames at 50 ms each give a 200 ms animation that plays once.
        if (bitmaps[0] == null || bitmaps[1] == null || bitmaps[2] == null || bitmaps[3] == null || animation == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            animation.addFrame(new BitmapDrawable(bitmaps[i]), 50);
        }
        animation.setOneShot(true);
        animatedEmojis[index] = animation;
    }

    private static void saveToDisk(final String finalUrl, final Bitmap loadedImage) {
        // The PNG encode and file write run on a separate thread, off the caller's thread. A
        // failure is only printed, and the image is downloaded again on a later preload.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    diskCache.save(finalUrl, loadedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void clearEmojis() {
        // Only the in-memory drawables are dropped; the disk cache stays, so a later preload can
        // read saved files instead of downloading them.
        for (int i = 0; i < staticEmojis.length; i++) {
            staticEmojis[i] = null;
        }
        for (int i = 0; i < animatedEmojis.length; i++) {
            animatedEmojis[i] = null;
        }
    }

    private static void initDiskCache() {
        if (diskCache == null) {
            // Only the first call creates the cache; later preload calls reuse it.
            diskCache = new EmojiDiskCache(StorageUtils.getOwnCacheDirectory(BelvaLinApp.getInstance(), "emoji_images"));
        }
    }

    private static void loadHappy() {
        // These fixed indexes must match what callers pass to getStaticEmoji and getAnimatedEmoji.
        loadEmojiSet(happyUrls, 0);
    }

    private static void loadAngry() {
        loadEmojiSet(angryUrls, 1);
    }

    private static void loadSad() {
        loadEmojiSet(sadUrls, 2);
    }

    private static void loadShocked() {
        loadEmojiSet(shockedUrls, 3);
    }

    private static class EmojiDiskCache extends BaseDiskCache {

        public EmojiDiskCache(File cacheDir) {
            super(cacheDir);
        }

        // Writes to a temporary file first and renames it only when compression succeeded.
        @Override
        public boolean save(String imageUri, Bitmap bitmap) throws FileNotFoundException {
            // getFile maps the URL to a file in the cache directory; compressFormat,
            // compressQuality and bufferSize are inherited from BaseDiskCache.
            File imageFile = getFile(imageUri);
            File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
            // If the temporary file cannot be opened, FileNotFoundException leaves before the try
            // block, and saveToDisk catches it as an IOException.
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            boolean savedSuccessfully = false;
            try {
                savedSuccessfully = bitmap.compress(compressFormat, compressQuality, os);
            } finally {
                IoUtils.closeSilently(os);
                // A failed rename also makes the result false, and every false result deletes the
                // temporary file, so a lookup never finds a half-written image under the real
                // name.
                if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
                    savedSuccessfully = false;
                }
                if (!savedSuccessfully) {
                    tmpFile.delete();
                }
            }
            return savedSuccessfully;
        }
    }

}

package com.dalriro;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalriro.cache.VideoCacheManager;
import com.dalriro.download.DownloadTask;

import java.io.File;
import java.io.InputStream;

/**
 * Plays a "GIF" that is served as a short video: the cover image first, then, once the file is
 * downloaded (into VideoCacheManager's cache), the video muted and looping over the cover. The
 * player's views (cover, loading, start, texture_view) are taken from the container, or added to
 * it when it has none (the video and the cover into the boxes the card sized for them).
 */
public class GifPlayer {

    public interface GifPlayerListener {
        /** A file was downloaded for the GIF. */
        void onGifDownloaded(File gifFile);

        /** Playback started; auto is false when the user started it. */
        void onGifPlaying(boolean auto);

        /** The user asked to play; true when the listener handled the tap itself. */
        boolean onPlayRequested();

        /** The GIF is ready to play. */
        void onReady();

        /** The GIF file is loaded; auto is false when the user started it. */
        void onGifLoaded(boolean auto);
    }

    /**
     * IDLE goes to LOADING only when a download is needed, then PREPARING, then PLAYING or PAUSED;
     * stop and every error return to IDLE.
     */
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int PREPARING = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;

    private final Context context;
    private final View playerContainer;
    /** The cover; callers load the GIF's still image into it. */
    public ImageView imageView;
    private TextureView textureView;
    private View loadingView;
    private View startView;

    private GifPlayerListener listener;
    private String url;
    private boolean isTopic;
    private int state = IDLE;
    /**
     * Whether the player starts once prepared. A start, play or resume during LOADING or PREPARING
     * sets it, and a pause then clears it.
     */
    private boolean autoStart;
    private File gifFile;
    private MediaPlayer mediaPlayer;
    /**
     * Created when the texture becomes available. It is handed to a player that already exists, or
     * to the next one prepare creates.
     */
    private Surface surface;
    private DownloadTask downloadTask;

    public GifPlayer(Context context, View playerContainer) {
        this.context = context;
        this.playerContainer = playerContainer;
        findViews();
        if (playerContainer != null) {
            playerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap();
                }
            });
        }
    }

    private void findViews() {
        // Without a container only a detached cover exists, so callers can still load an image
        // into it, but there is no surface to play on.
        if (playerContainer == null) {
            imageView = new ImageView(context);
            return;
        }
        textureView = (TextureView) playerContainer.findViewById(R.id.texture_view);
        imageView = (ImageView) playerContainer.findViewById(R.id.cover);
        loadingView = playerContainer.findViewById(R.id.loading);
        startView = playerContainer.findViewById(R.id.start);
        if (playerContainer instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) playerContainer;
            if (textureView == null) {
                textureView = new TextureView(context);
                textureView.setId(R.id.texture_view);
                box(group, R.id.u8).addView(textureView, fillParams(group));
            }
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setId(R.id.cover);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                box(group, R.id.q6).addView(imageView, fillParams(group));
            }
            if (loadingView == null) {
                loadingView = new ProgressBar(context);
                loadingView.setId(R.id.loading);
                group.addView(loadingView, centerParams(group));
            }
            if (startView == null) {
                ImageView start = new ImageView(context);
                start.setImageResource(R.drawable.gif_icon);
                start.setId(R.id.start);
                startView = start;
                group.addView(startView, centerParams(group));
            }
        }
        // A container that is not a ViewGroup and has no cover still gets a detached one, so
        // imageView is never null.
        if (imageView == null) {
            imageView = new ImageView(context);
        }
        if (textureView != null) {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    // The texture can become available after prepare, so the surface is attached
                    // to that player here.
                    surface = new Surface(texture);
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(surface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // The player is detached before the surface is released, so it never renders
                    // into a released surface.
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(null);
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    // True lets the TextureView release its SurfaceTexture.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
        }
        showIdle();
    }

    /** The box the card sizes for the view (u8 the video, q6 the cover), else the container. */
    private static ViewGroup box(ViewGroup group, int id) {
        View box = group.findViewById(id);
        return box instanceof ViewGroup ? (ViewGroup) box : group;
    }

    private ViewGroup.LayoutParams fillParams(ViewGroup group) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private ViewGroup.LayoutParams centerParams(ViewGroup group) {
        // A 40dp square, for example 80 px at density 2.0.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        if (group instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return params;
        }
        if (group instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(size, size, android.view.Gravity.CENTER);
        }
        // Other parent types get a plain size with no centering.
        return new ViewGroup.LayoutParams(size, size);
    }

    public void setListener(GifPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the GIF to play (its video url) and shows its cover; nothing is downloaded yet.
     */
    public void load(String url, boolean isTopic) {
        // A new url stops the old playback and download and forgets its file. The same url keeps
        // both. Two nulls count as equal.
        if (!TextUtils.equals(this.url, url)) {
            stop();
            gifFile = null;
        }
        this.url = url;
        this.isTopic = isTopic;
        // Only an idle player is reset to the cover; a loading or playing one keeps its views.
        if (state == IDLE) {
            showIdle();
        }
    }

    /** Starts the GIF by itself (autoplay). */
    public void play() {
        start(true);
    }

    public void pause() {
        if (state == PLAYING && mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The state becomes PAUSED even when the pause call threw.
            state = PAUSED;
            setVisible(startView, true);
        } else if (state == LOADING || state == PREPARING) {
            // Not playing yet: it stays loaded, but does not start.
            autoStart = false;
        }
    }

    /** Continues a paused GIF, or starts it when it never played. */
    public void resume() {
        if (state == PAUSED && mediaPlayer != null) {
            try {
                mediaPlayer.start();
                // If start throws, the state stays PAUSED and the views are unchanged.
                state = PLAYING;
                showPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (state == IDLE) {
            play();
        } else if (state == LOADING || state == PREPARING) {
            autoStart = true;
        }
    }

    /** Stops playback and the download, and shows the cover again. */
    public void stop() {
        if (downloadTask != null) {
            // The task is cancelled and also cleared, so its onPostExecute check drops any result
            // that still arrives.
            downloadTask.cancel(true);
            downloadTask = null;
        }
        releasePlayer();
        state = IDLE;
        showIdle();
    }

    private void onTap() {
        // A listener that handles the tap itself stops the default play or pause.
        if (listener != null && listener.onPlayRequested()) {
            return;
        }
        if (state == PLAYING) {
            pause();
        } else if (state == PAUSED) {
            resume();
        } else {
            // IDLE starts a load. LOADING or PREPARING only asks for a start once prepared.
            start(false);
        }
    }

    private void start(boolean auto) {
        // With no url nothing happens, and the state and views stay as they are.
        if (TextUtils.isEmpty(url)) {
            Log.e("GifPlayer", context.getString(R.string.empty_video_url));
            return;
        }
        if (state == PAUSED) {
            resume();
            return;
        }
        // A load is already running, so it only asks to start when prepared instead of loading
        // twice.
        if (state != IDLE) {
            autoStart = true;
            return;
        }
        autoStart = true;
        // The file from an earlier start of this url is replayed without any listener call.
        if (gifFile != null && gifFile.exists()) {
            prepare(gifFile, auto);
            return;
        }
        // A cache hit counts as loaded but not downloaded, so onGifDownloaded is not called.
        File cached = VideoCacheManager.getInstance(context.getApplicationContext()).getCachedFile(url);
        if (cached != null && cached.exists()) {
            onFileLoaded(cached, auto, false);
            return;
        }
        download(auto);
    }

    private void download(final boolean auto) {
        state = LOADING;
        showLoading();
        // The url is captured so the result can be matched against the url current at completion.
        final String gifUrl = url;
        downloadTask = new DownloadTask(gifUrl) {
            @Override
            protected File saveToFile(InputStream is) {
                // Runs on the background thread and returns the saved file, or null on failure.
                return VideoCacheManager.getInstance(context.getApplicationContext()).saveFile(gifUrl, is);
            }

            @Override
            protected void onPostExecute(File file) {
                // Results of a task that was replaced or cancelled, or of a url no longer loaded,
                // are dropped.
                if (downloadTask != this || !TextUtils.equals(gifUrl, url)) {
                    return;
                }
                downloadTask = null;
                if (file != null && file.exists()) {
                    onFileLoaded(file, auto, true);
                } else {
                    // A failed download returns to IDLE without telling the listener.
                    state = IDLE;
                    showIdle();
                }
            }
        };
        // Runs on the thread pool so several players download in parallel instead of queuing on
        // the serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onFileLoaded(File file, boolean auto, boolean downloaded) {
        gifFile = file;
        if (downloaded && listener != null) {
            listener.onGifDownloaded(file);
        }
        if (listener != null) {
            listener.onGifLoaded(auto);
        }
        prepare(file, auto);
    }

    private void prepare(File file, final boolean auto) {
        // Only one MediaPlayer exists at a time; the old one is released before it is replaced.
        releasePlayer();
        state = PREPARING;
        showLoading();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
            // Without a surface yet, onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Callbacks from a player that has since been replaced are ignored.
                    if (mp != mediaPlayer) {
                        return;
                    }
                    // Decided before onReady: the listener may pause the players it knows,
                    // this one included, while it takes this one as the playing one.
                    boolean start = autoStart;
                    if (listener != null) {
                        listener.onReady();
                    }
                    if (start) {
                        mp.start();
                        state = PLAYING;
                        showPlaying();
                        if (listener != null) {
                            listener.onGifPlaying(auto);
                        }
                    } else {
                        // A prepared player that does not start is PAUSED, so a tap or resume
                        // starts it without preparing again.
                        state = PAUSED;
                        showIdle();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("GifPlayer", "play error " + what + "/" + extra + " : " + url);
                    releasePlayer();
                    state = IDLE;
                    showIdle();
                    // True marks the error as handled, so the player does not go on to report
                    // completion.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("GifPlayer", "cannot play " + file + " : " + e);
            releasePlayer();
            state = IDLE;
            showIdle();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when release threw, so the failed player is never reused.
            mediaPlayer = null;
        }
    }

    private void showIdle() {
        setVisible(imageView, true);
        setVisible(loadingView, false);
        setVisible(startView, true);
    }

    private void showLoading() {
        setVisible(imageView, true);
        setVisible(loadingView, true);
        setVisible(startView, false);
    }

    private void showPlaying() {
        setVisible(imageView, false);
        setVisible(loadingView, false);
        setVisible(startView, false);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE frees the view's space, unlike INVISIBLE.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

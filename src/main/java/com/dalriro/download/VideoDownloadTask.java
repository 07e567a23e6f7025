/*
 * Downloads a video into a file on external storage, named by CacheKeyBuilder from the url and a
 * type, and makes no request when that file already exists. All tasks share one static directory,
 * which also serves as the lock that serializes file writes. stopDownload cancels the task, closes
 * the live connection and removes the file.
 */
package com.dalriro.download;

import android.os.Environment;
import android.util.Log;

import com.dalriro.util.CacheKeyBuilder;
import com.dalriro.util.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 1。请求视频
 * 2。返回 input stream
 * 3。保持 stream 为视频文件
 */
public class VideoDownloadTask extends DownloadTask {
    /**
     * Static and set once by the first constructor, so every task writes into the same folder.
     */
    private static File videoDir;//SD路径
    private String videoUrl = "";
    private String fileName;
    private File videoFile;  // 下载的视频文件
    /**
     * Volatile because prepareConnection writes it on the background thread and stopDownload may
     * read it from another thread.
     */
    private volatile HttpURLConnection activeConnection;

    // 下载状态记录
    public boolean downloaded = false;

    public VideoDownloadTask(String url) {
        this(url, 1);
    }

    public VideoDownloadTask(String url, int type) {
        super(url);
        videoUrl = url;
        ensureVideoDir();
        fileName = CacheKeyBuilder.buildKey(url, type);
        videoFile = new File(videoDir + "/" + fileName);
    }

    private void ensureVideoDir() {
        if (videoDir == null) {
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "videos";
            videoDir = new File(path);
            if (!videoDir.exists()) {
                videoDir.mkdir();
            }
        }
    }

    protected File saveStream(InputStream is) {
        File cacheFile;
        synchronized (videoDir) { // 同步
            // doInBackground sets contentLength before this call, so a short copy is deleted and
            // null is returned.
            cacheFile = IoUtils.copyStreamToFile(is, videoFile, contentLength);
        }
        return cacheFile;
    }

    // 下载视频
    protected File loadVideo(Void... params) {
        File cacheVideoFile = null;
        // The existing file is reused as it is, with no request made.
        if (videoFile != null && videoFile.exists()) {
            Log.e("", "#### 使用缓存的视频 : " + videoFile.getName());
            cacheVideoFile = videoFile;
        } else {
            cacheVideoFile = super.doInBackground(params);
        }
        return cacheVideoFile;
    }

    public String getUrl() {
        return videoUrl;
    }

    @Override
    protected File saveToFile(InputStream is) {
        return saveStream(is);
    }

    public void deleteVideoFile() {
        IoUtils.deleteCachedFile(videoFile, videoUrl);
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection) {
        activeConnection = connection;
    }

    /**
     * Stops a running download: closing the connection ends the copy, and the partial file is
     * removed.
     */
    public void stopDownload() {
        cancel(true);
        HttpURLConnection connection = activeConnection;
        if (connection != null) {
            connection.disconnect();
        }
        deleteVideoFile();
    }

    @Override
    protected File doInBackground(Void... params) {
        return loadVideo(params);
    }
}

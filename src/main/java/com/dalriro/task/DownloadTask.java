package com.dalriro.task;

import com.dalriro.download.VideoDownloadTask;

/**
 * Downloads a file by url and type into the shared download folder (see VideoDownloadTask),
 * reusing a file downloaded before. saveRequested marks a running download whose file the user
 * also asked to save.
 */
public class DownloadTask extends VideoDownloadTask {

    /**
     * False for a new task; callers set it directly on a running download.
     */
    public boolean saveRequested = false;

    public DownloadTask(String url, int type) {
        super(url, type);
    }
}

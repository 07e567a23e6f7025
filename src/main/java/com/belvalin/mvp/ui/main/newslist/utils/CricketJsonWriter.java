/*
 * Writes a JSON array's text to a cricket.json file under the image loader's cache directory, on a
 * new background thread so the caller is not blocked.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.parse.news.MatchListParser;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONArray;

public final class CricketJsonWriter {

    private static MatchListParser cacheStore = new MatchListParser();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each call starts its own thread and no order is kept between calls, so the file holds
     * whatever the last-finishing thread wrote.
     */
    public static void saveJsonAsync(final JSONArray json) {
        new Thread() {
            @Override
            public void run() {
                writeJsonFile(json);
            }
        }.start();
    }

    private static void writeJsonFile(JSONArray json) {

        File cacheDir = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance());
        File cacheFile = new File(cacheDir + "cricket.json");
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            // Opening a PrintWriter on the file truncates it, so each write replaces the old
            // content. An IOException is only printed, and the caller is never told.
            PrintWriter pw = new PrintWriter(cacheFile);
            pw.print(json.toString());
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

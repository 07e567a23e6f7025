/*
 * Keeps a city list as one JSON text file under the app's cache directory, doing every file
 * operation on a newly started background thread. saveCities writes a JSONArray to that file, and
 * refreshCache deletes it. loadCities reads the file back, turns it into CityEntry objects with
 * the shared parser, and delivers them to the callback on the main thread through mainHandler.
 * Nothing orders these threads against each other, so a caller that needs a load to see an earlier
 * save must sequence the two calls itself.
 */
package com.belvalin.mvp.ui.localnews.citycache;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.localnews.CityEntry;
import com.belvalin.api.parse.CityParser;
import com.belvalin.utils.io.IoUtils;
import com.simple.database.listener.ResultCallback;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CityJsonCache {

    /**
     * Bound to the main looper, so results posted here run on the UI thread even though the file
     * work happens on worker threads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    static CityParser parser = new CityParser();

    public static void refreshCache() {
        new Thread() {
            @Override
            public void run() {
                deleteFile();
            }
        }.start();
    }

    public static void loadCities(final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONArray ja = null;
                try {
                    // readFile returns an empty string when the file is absent or unreadable,
                    // which makes the JSONArray constructor throw JSONException; that is caught
                    // below, so in that case the callback is never called.
                    ja = new JSONArray(readFile());
                    // With a null callback the file is still read, but parsing and notification
                    // are skipped.
                    if (callback != null) {
                        List<CityEntry> entries = parser.parseCities(ja);
                        notifyCities(callback, entries);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }.start();
    }

    static void notifyCities(final ResultCallback callback, final List  cities) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(cities);
            }
        });
    }

    public static void saveCities(final JSONArray cities) {
        new Thread() {
            @Override
            public void run() {
                writeFile(cities);
            }
        }.start();
    }

    private static void writeFile(JSONArray jsArr) {
        // The same path expression is repeated in deleteFile and readFile, and all three must stay
        // identical for a save to be found by a later load.
        File file = new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "city.json");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // PrintWriter truncates any existing file, so each save fully replaces the previous
            // list.
            PrintWriter pw = new PrintWriter(file);
            pw.print(jsArr.toString());
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteFile() {
        File file = new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "city.json");
        if (file.exists()) {
            file.delete();
        }
    }

    private static String readFile() {
        BufferedReader reader = null;
        try {
            String fileName = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "city.json";
            File file = new File(fileName);
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so lines are joined directly; this is harmless for
            // the single-line text that JSONArray.toString writes.
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            IoUtils.closeQuietly(reader);
        }
        // Reached after any IOException, including FileNotFoundException when no cache file has
        // been saved yet.
        return "";
    }

}

/*
 * Caches the statement text in a file named "statement", with the path built from the app cache
 * directory. Each public method runs its file work on a new thread. loadStatement reads the file
 * and then posts the text back to the main thread through a handler bound to the main looper.
 * Missing files and IO errors produce an empty string or nothing, never an exception to the
 * caller.
 */
package com.belvalin.mvp.ui.cooperation.cache;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.io.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.database.listener.ResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public final class StatementCache {

    /**
     * Bound to the main looper, so deliver can be called from a worker thread and still run the
     * callback on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void clearStatement() {
        new Thread() {
            @Override
            public void run() {
                deleteStatement();
            }
        }.start();
    }

    public static void loadStatement(final ResultCallback callback) {

        new Thread() {
            @Override
            public void run() {
                // With a null callback the thread still starts but does not read the file.
                if (callback != null) {
                    String statement = readStatement();
                    deliver(callback, statement);
                }
            }
        }.start();
    }

    // Hands the result to the callback on the main thread
    static void deliver(final ResultCallback callback, final String statement) {
        // The callback runs on the main thread, so the receiver can update views directly.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(statement);
            }
        });
    }

    public static void saveStatement(final String statement) {
        new Thread() {
            @Override
            public void run() {
                writeStatement(statement);
            }
        }.start();
    }

    private static void writeStatement(String statement) {
        // The same path expression appears in writeStatement, deleteStatement and readStatement,
        // and all three must stay identical.
        String path = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) +
                "statement";
        File file = new File(path);
        PrintWriter printWriter;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // PrintWriter truncates the file, so each save replaces the previous text. A null
            // statement is written as the text "null".
            printWriter = new PrintWriter(file);
            printWriter.print(statement);
            printWriter.close();

        } catch (IOException e) {
            // Failures are only logged, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    private static void deleteStatement() {
        String path = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) +
                "statement";
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored.
            file.delete();
        }
    }

    private static String readStatement() {
        // Empty means no cache: it is returned when the file is missing or reading fails, and
        // CooperationPresenter treats it that way.
        String statement = "";
        BufferedReader bufferedReader = null;
        try {
            String path = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) +
                    "statement";
            File file = new File(path);
            if (file.exists()) {
                bufferedReader = new BufferedReader(new FileReader(file));
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    // readLine drops line terminators, so "a\nb" saved to the file reads back as
                    // "ab".
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                }
                statement = stringBuilder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            statement = "";

        } finally {
            // Runs on every path, so the reader is closed even after an IOException.
            IoUtils.closeQuietly(bufferedReader);
        }
        return statement;
    }

}

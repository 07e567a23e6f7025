/*
 * Saves throwable stack traces to timestamped text files and lets a user browse them in dialogs.
 * recordCrash formats the trace, and writeToFile saves it at the path from getLogFilePath. The
 * reporting flag blocks a second recording while a write is under way. showLogList scans the crash
 * directory into the shared logFiles list, sorts it newest first, deletes older files, and shows a
 * single-choice dialog whose selection is kept in selectedPath. Viewing reads the chosen file off
 * the main thread and shows it with a copy-to-clipboard button; clearing deletes the directory and
 * empties logFiles.
 */
package com.belvalin.utils.crash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.io.IoUtils;
import com.belvalin.utils.helper.ClickGuard;
import com.belvalin.utils.helper.ToastUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class CrashLogger {

    public static CrashLogger instance;
    /**
     * Holds the full paths of the files in logDir, filled by loadLogFiles. Dialog callbacks index
     * it by position, so its order must match the names shown in showLogList.
     */
    public List logFiles = new ArrayList();
    private String logDir;
    private String selectedPath;
    /**
     * recordCrash sets this before writing, and writeToFile resets it in its finally block, so it
     * is cleared even when the write fails.
     */
    boolean reporting = false;
    /**
     * The zero-padded fields run from year down to seconds, so file names sort by text in time
     * order. Two crashes in the same second get the same name, and the later write replaces the
     * earlier file.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashLogger() {
    }

    public static synchronized CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    private void showLogDialog(final Context ctx, final String text) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.bd, null);
        TextView tv_content = (TextView) view.findViewById(R.id.iy);
        tv_content.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        builder.setTitle("Crash Log");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(ctx, "没有可复制的内容", Toast.LENGTH_SHORT).show();
                } else {
                    BelvaLinApp.getInstance();
                    ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text);
                    Toast.makeText(ctx, "复制成功", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void deleteRecursively(File file) {
        // A plain file is deleted on its own and leaves logFiles untouched. Any other path,
        // including one that does not exist, ends by clearing logFiles.
        if (file.isFile() && file.exists()) {
            file.delete();
        } else {
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    return;
                }
                // Children are deleted first because File.delete fails on a directory that is not
                // empty.
                for (File f : childFile) {
                    deleteRecursively(f);
                }
                file.delete();
            }
            if (logFiles!=null) {
                logFiles.clear();
            }
        }
    }

    private void writeToFile(String log) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(getLogFilePath()));
            writer.write(log);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reporting = false;
        }
    }

    private void showLogAsync(final String path, final Context context) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String content = "";
                if (!TextUtils.isEmpty(path)) {
                    content = readFile(path);
                }
                return content ;
            }

            @Override
            protected void onPostExecute(String content) {
                if (!TextUtils.isEmpty(content)) {
                    showLogDialog(context, content);
                } else {
                    ToastUtils.showLongToast(context, "log : " + content);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
    }

    static String getLogFilePath() {
        String fileName = "crash-log-" + dateFormat.format(new Date()) + ".txt";
        // Without a mounted SD card the result is the bare file name, with no directory.
        if (DeviceUtils.isSdCardMounted()) {
            String fDir = Environment.getExternalStorageDirectory().getPath()
                    + "/belvalinTest/crash/";
            File dir = new File(fDir);
            if (!dir.exists()) dir.mkdirs();
            fileName = fDir + fileName;
        }
        return fileName;
    }

    private void loadLogFiles(String logDir) {
        File[] files = new File(logDir).listFiles();
        // An empty or unreadable directory leaves the earlier contents of logFiles in place.
        if (files != null && files.length > 0) {
            logFiles.clear();
            for (File f : files) {
                logFiles.add(f.getPath());
            }
        }
    }


    private String readFile(String filePath) {
        String data = "";
        FileInputStream fis = null;
        try {
            File f = new File(filePath);
            fis = new FileInputStream(f);
            data = IoUtils.readString(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return data;
    }

    private void trimOldLogs() {
        // With more than five entries, indices 4 onward are deleted, so after the descending sort
        // the four newest files stay on disk. For example, seven logs lose the three oldest, while
        // exactly five logs lose none.
        if (logFiles.size() > 5) {
            for (int i = 4; i < logFiles.size(); i++) {
                File f = new File((String) logFiles.get(i));
                if (f.isFile() && f.exists()) {
                    f.delete();
                }
            }
        }
    }


    public void showLogList(final Context context) {
        String path = "";
        if (DeviceUtils.isSdCardMounted()) {
            path = Environment.getExternalStorageDirectory()
                    .toString()
                    + "/belvalinTest/crash/";
        }

        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                return;
            }
        }
        logDir = path;
        loadLogFiles(path);
        // For names that follow getLogFilePath's pattern in one directory, descending string order
        // puts the newest timestamp first.
        Collections.sort(logFiles, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });

        if (logFiles.size() > 0) {
            // Matches the item preselected at index 0 below, so pressing the view button without
            // tapping an item opens the newest log.
            selectedPath = (String) logFiles.get(0);
        }
        trimOldLogs();

        String[] files = new String[logFiles.size()];
        for (int i = 0; i < logFiles.size(); i++) {
            String s = (String) logFiles.get(i);
            // Only the text after the last slash is shown; logFiles keeps the full path for
            // reading.
            files[i] = s.substring(s.lastIndexOf("/") + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("Crash Log");
        builder.setSingleChoiceItems(files, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedPath = (String) logFiles.get(which);
            }
        });

        builder.setPositiveButton("查看日志", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLogAsync(selectedPath, context);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("清空列表", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecursively(new File(logDir));
            }
        });
        builder.create().show();
    }

    public void recordCrash(final Thread thread, Throwable t) {
        // A throwable is skipped if its message is empty or equals "mipush". It is also skipped
        // while ClickGuard.isRapidClick() returns true or while another write is under way.
        if (!reporting && !TextUtils.isEmpty(t.getMessage()) && !"mipush".equals(t.getMessage()) && !ClickGuard.isRapidClick()) {
            reporting = true;
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            t.printStackTrace(printer);
            printer.close();
            String log = writer.toString();
            writeToFile(log);
        }
    }
}

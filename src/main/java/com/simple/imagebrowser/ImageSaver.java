/*
 * Writes a bitmap as a PNG into a folder named after the app label, then tells the media scanner
 * about it and shows a toast with the file's path. The folder is chosen once, in the constructor:
 * under external storage when it is mounted, otherwise under the app cache directory. saveImage
 * does the file work on a new thread for each call, and the toast is posted back to the main
 * looper.
 */
package com.simple.imagebrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.simple.imagebrowser.utils.ImageKeyHasher;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageSaver {

    private Context context;
    private String directory;


    public ImageSaver(Context ctx) {
        context = ctx;
        directory = createSaveDirectory();
    }


    /**
     * 获取当前程序的应用名称
     */
    public static String getAppName(Context context) {
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
        }
        String applicationName = (String) pm.getApplicationLabel(info);
        return applicationName;
    }


    /**
     * Accepts null and swallows any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }


    private void showSavedToast(final File newFile) {
        // saveImage calls this from a worker thread, and a Toast must be shown from a looper
        // thread, so the work is posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String toastInfo = context.getResources().getString(R.string.save_image_to) + newFile.getAbsolutePath();
                Toast.makeText(context, toastInfo, Toast.LENGTH_LONG).show();
            }
        });
    }


    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    private File saveBitmapToFile(String name, Bitmap bmp) {

        FileOutputStream outFile = null;
        File file = null;
        try {
            file = new File(directory, name + ".png");
            outFile = new FileOutputStream(file);
            // PNG is lossless, so the quality value 80 has no effect. A false return is turned
            // into an exception so the catch below handles it the same way as a write error.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 80, outFile)) {
                throw new IOException("compress failed");
            }
            outFile.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            closeQuietly(outFile);
        }
        // Null is returned if writing failed.
        return file;
    }


    private String createSaveDirectory() {
        String saveDir;
        if (isExternalStorageMounted()) {
            saveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            saveDir = context.getCacheDir().getPath();
        }

        File saveFile = new File(saveDir + File.separator + getAppName(context));
        if (!saveFile.exists()) {
            // Only this last folder level is created here.
            saveFile.mkdir();
        }
        return saveFile.getAbsolutePath();
    }


    private void scanFile(File file) {
        // Asks the media scanner to index the new file so it shows up in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);

    }


    public void saveImage(final String name, final Bitmap bmp) {

        // An empty name or a null bitmap returns at once, and no thread is started.
        if (TextUtils.isEmpty(name) || bmp == null) {
            return;
        }

        // Each call starts its own thread. Callers pass the image url as the name, which
        // ImageKeyHasher.hash turns into the file's base name; saveBitmapToFile then appends .png.
        new Thread() {
            @Override
            public void run() {
                // 保存文件
                File file = saveBitmapToFile(ImageKeyHasher.hash(name), bmp);
                // The scan and the toast happen only after a successful write.
                if (file != null && context != null) {
                    scanFile(file);
                    showSavedToast(file);
                }
            }
        }.start();
    }
}

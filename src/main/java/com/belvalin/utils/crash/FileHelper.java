/*
 * Static file helpers with no shared state, usable independently. They provide a download cache
 * directory, a stream-to-file copy with a minimum-size check, recursive deletion and size
 * measurement, and an existence check that clears the saved APK path. They also extract bundled
 * assets into the app cache.
 */
package com.belvalin.utils.crash;

import android.content.Context;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.AppUpdateManager;
import com.belvalin.utils.Logger;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.database.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static File getDownloadDir(Context context) {
        return StorageUtils.getOwnCacheDirectory(context, "/belvalin_download/") ;
    }

    /**
     * Copies in to path in 8 KB chunks and counts the bytes. If fewer than min bytes were written,
     * including after an IOException, the file is deleted and null is returned; for example, min
     * 1024 with a 500-byte stream returns null. Only out is closed here, so the caller still owns
     * in.
     */
    public static File saveStream(InputStream in, String path, int min) {
        OutputStream out = null;
        File result = null;
        int size = 0;
        try {
            result = new File(path);
            out = new FileOutputStream(result);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
                size += count;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(out);
            if (result != null && size < min) {
                result.delete();
                result = null;
            }
        }
        return result;
    }

    public static boolean deleteRecursive(File folder) {
        if (folder != null && folder.isDirectory()) {
            String[] children = folder.list();
            // Children are removed depth-first. The first child that fails to delete stops the
            // walk and returns false, leaving the folder and the remaining entries in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(folder, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        if(folder!=null)
                Logger.logError("", "### " + "清空缓存 : " + folder.getAbsolutePath());

        // A plain file is deleted directly, while a directory can only be deleted once all its
        // children are gone.
        return folder.delete();
    }

    /**
     * 检测路径是否存在
     */
    public static boolean checkFileExists(String apkPath) {
        File file = new File(apkPath) ;
        boolean isExists ;

        if (file.exists()) {
            isExists = true ;
        } else {
            isExists = false ;
            // When the file is missing, the path stored by AppUpdateManager is also cleared.
            AppUpdateManager.getInstance().saveApkPath("") ;
        }

        return isExists ;
    }

    /**
     * 获取总大小
     */
    public static long getFolderSize(File file){
        long size = 0;
        // listFiles returns null for a path that is not a directory or cannot be read, and such a
        // path counts as zero bytes.
        File[] fileList = file.listFiles();
        if(fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                }
                if (fileList[i].isFile()) {
                    size = size + fileList[i].length();
                }
            }
        }
        return size;
    }

    public static void copyAssets(String assetDir) {
        try {
            String[] files = BelvaLinApp.getInstance().getAssets().list(assetDir);
            // A non-empty listing means assetDir is an asset folder, and it is walked recursively.
            // An empty listing is treated as a single asset file.
            if (files.length > 0) {
                File file = new File(assetDir);
                if (!file.exists())
                    file.mkdirs();
                for (String file1 : files) {
                    String assets = assetDir + "/" + file1;
                    copyAssets(assets);
                    assetDir = assets.substring(0, assets.lastIndexOf('/'));
                }
            } else {
                InputStream is = BelvaLinApp.getInstance().getAssets().open(assetDir);
                Logger.logInfo("文件名:", assetDir.substring(assetDir.lastIndexOf('/') + 1, assetDir.length()));

                File imgfile = new File(BelvaLinApp.getInstance().getCacheDir() + "/html/images/");
                if (!imgfile.exists())
                    imgfile.mkdirs();
                // Every file lands flat in cache/html/images/ under its own name, so assets with
                // the same name in different folders overwrite each other.
                FileOutputStream fos = new FileOutputStream(new File(imgfile, assetDir.substring(assetDir.lastIndexOf('/') + 1, assetDir.length())));
                byte[] buffer = new byte[1024 * 8];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                is.close();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

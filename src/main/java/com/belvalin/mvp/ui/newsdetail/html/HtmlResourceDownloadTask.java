/*
 * Downloads a script or stylesheet into the app cache under a name hashed from its URL, so
 * NewsHtmlBuilder can use getFile to find a cached copy without downloading anything. Type 1 goes
 * to html/javascripts with a .js suffix, and type 2 to html/stylesheets with .css.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.crash.FileHelper;
import com.simple.imagebrowser.utils.ImageKeyHasher;
import com.dalriro.download.DownloadTask;

import java.io.File;
import java.io.InputStream;

public class HtmlResourceDownloadTask extends DownloadTask {
    /**
     * Any type other than 1 or 2 keeps this empty name and the plain html directory.
     */
    private String fileName = "";
    private String baseDir = BelvaLinApp.getInstance().getCacheDir() + "/html";

    // type 1 caches a script, type 2 a stylesheet
    public HtmlResourceDownloadTask(String url, int type) {
        super(url);
        if(type == 1) {
            this.fileName = ImageKeyHasher.hash(url) + ".js";
            this.baseDir = this.baseDir + "/javascripts";
        } else if (type == 2) {
            this.fileName = ImageKeyHasher.hash(url) + ".css";
            this.baseDir = this.baseDir + "/stylesheets";
        }
    }

    public File getFile() {
        return new File(this.baseDir, fileName);
    }

    @Override protected File saveToFile(InputStream is) {
        // Missing parent directories are created first, and then the stream is written to
        // baseDir/fileName, passing the task's contentLength.
        File parent = new File(baseDir);
        if(!parent.exists()) {
            parent.mkdirs();
        }
        return FileHelper.saveStream(is, parent + "/" + fileName, contentLength);
    }

    @Override protected File doInBackground(Void... params) {
        // Narrows the parent's result to a File.
        return (File) super.doInBackground(params);
    }

    public File getDirectory() {
        return new File(baseDir);
    }
}

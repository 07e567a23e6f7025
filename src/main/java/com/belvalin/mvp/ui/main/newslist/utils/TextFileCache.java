/*
 * Reads and writes one whole text file, named by fileName, under the image loader's cache
 * directory, taking the application instance for the directory lookup.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.io.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class TextFileCache {

    String fileName;

    public TextFileCache(String fileName) {
        this.fileName = fileName;
    }

    public String readFile() {
        BufferedReader br = null;
        try {

            String currentLine;
            StringBuilder builder = new StringBuilder();
            final File cacheDir = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance());
            File cacheFile = new File(cacheDir + fileName);
            br = new BufferedReader(new FileReader(cacheFile));
            // readLine drops line terminators and lines are joined with nothing between them, so
            // content a, newline, b reads back as "ab".
            while ((currentLine = br.readLine()) != null) {
               builder.append(currentLine);
            }

            return builder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(br);
        }
        // This is reached after any IOException, including a missing file, so callers get an empty
        // string instead of an error.
        return "";
    }


    public void writeFile(String s) {
        File cacheDir = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance());
        File cacheFile = new File(cacheDir + fileName);
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            // The PrintWriter truncates any old content, so the file holds only s. Write errors
            // are printed and not reported.
            PrintWriter pw = new PrintWriter(cacheFile);
            pw.print(s);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

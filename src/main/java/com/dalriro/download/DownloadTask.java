/*
 * Downloads a url on an AsyncTask background thread and hands the response body to a subclass's
 * saveToFile, whose File becomes the task result. Subclasses can see the connection before the
 * request through prepareConnection, and can read contentLength while saving. A non-200 reply or
 * any IOException gives a null result.
 */
package com.dalriro.download;

import android.os.AsyncTask;
import android.util.Log;

import com.dalriro.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务
 */
public abstract class DownloadTask extends AsyncTask<Void, Integer, File> {
    /**
     * In milliseconds (60 s); openConnection sets it as the connect timeout.
     */
    protected int timeout = 60 * 1000;
    protected int contentLength;  // 要下载资源的大小，比如视频的大小
    protected String url;

    public DownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected File doInBackground(Void... params) {
        InputStream is = null;
        File resultObj = null;
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            prepareConnection(connection);
            // The first getResponseCode call sends the request and reads the status, so the length
            // read next is known before the body is saved.
            connection.getResponseCode();
            // This is -1 when the server sends no length.
            contentLength = connection.getContentLength();
            Log.e("", "### content length : " + contentLength);
            //no error
            int respCode = connection.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();  // 得到 stream
                resultObj = saveToFile(is);
            } else {  //读取错误信息
                is = connection.getErrorStream();
                handleErrorStream(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on every path, including a failed save, so the connection and stream are
                // released.
                connection.disconnect();
            }
            StreamUtils.closeQuietly(is);
        }
        return resultObj;
    }

    protected void prepareConnection(HttpURLConnection connection) {
    }

    protected abstract File saveToFile(InputStream is);

    protected HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = null;
        URL URL = new URL(url);
        connection = (HttpURLConnection) URL.openConnection();
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        return connection;
    }

    protected void handleErrorStream(InputStream is) throws IOException {
        String msg = StreamUtils.readString(is);
        Log.e("", " download 请求失败 : " + msg);
    }

}

/*
 * Streams one HTTP GET response into a file under the given directory and reports progress as
 * whole percents. download opens the stream through downloadFileFromNetwork, which also stores the
 * response's content length in fileSize. It then copies the data in 8192-byte reads and tells the
 * listener each time the percent rises. It reports 100 only after both streams are closed. Each
 * request builds a fresh OkHttpClient with fixed timeouts.
 */
package com.ralvanix.search.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {
    private static final int READ_BUF_SIZE = 8192;
    private final String downloadUrl;
    private final File saveFile;
    /**
     * Stays -1 until a response is read. It is not positive when the server sends no length, and
     * then every in-loop percent is 0.
     */
    private long fileSize = -1;

    /**
     * The download runs as one stream; threadNum is not used.
     */
    public FileDownloader(Context context, String downloadUrl, String fileName, File saveDir, int threadNum) {
        this.downloadUrl = downloadUrl;
        this.saveFile = new File(saveDir, fileName);
    }

    /**
     * Saves the file, reporting the percent done each time it grows; 100 means done.
     */
    public void download(DownloadProgressListener listener) throws IOException {
        // This call must come before the loop because it fills in fileSize. A null here becomes an
        // IOException before the target file is opened, so nothing is written or reported.
        InputStream is = downloadFileFromNetwork(downloadUrl);
        if (is == null) {
            throw new IOException("download failed: " + downloadUrl);
        }
        // Opening the stream truncates any existing file with this name.
        FileOutputStream fos = new FileOutputStream(saveFile);
        try {
            byte[] buf = new byte[READ_BUF_SIZE];
            long sum = 0;
            // Starts at -1 so that the first computed percent, even 0, is reported once.
            int reported = -1;
            int numread;
            while ((numread = is.read(buf)) != -1) {
                fos.write(buf, 0, numread);
                sum += numread;
                // With fileSize 20000, the reads of 8192 bytes give 40, then 81, then 100.
                int percent = fileSize > 0 ? (int) (100 * sum / fileSize) : 0;
                // 100 is held back here so it is sent once, after the streams close. A failed read
                // skips it and the IOException propagates.
                if (percent > reported && percent < 100) {
                    reported = percent;
                    listener.onDownloadSize(percent);
                }
            }
        } finally {
            fos.close();
            is.close();
        }
        listener.onDownloadSize(100);
    }

    private OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }


    private InputStream downloadFileFromNetwork(String url) {
        // Returns null on a non-2xx status (its response closed) or an IOException. A non-null
        // stream is tied to the open response, and the caller must close it.
        InputStream ret = null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // A new client is built per call, with a 15 s connect timeout and 10 s read and write
        // timeouts.
        OkHttpClient client = getHttpClient();
        try {
            Response response = client.newCall(builder.build()).execute();
            int statusCode = response.code();
            ResponseBody responseBody = response.body();
            InputStream inputStream = responseBody.byteStream();
            // Recorded before the status check, so download sees the length of the same response
            // it reads.
            fileSize = responseBody.contentLength();
            // 仅在2xx响应时返回数据流
            if (statusCode / 100 == 2 && inputStream != null) {
                ret = inputStream;
            } else {
                // Closing here releases the connection, because the stream of a non-2xx response
                // is never handed out.
                response.close();
            }
        } catch (IOException e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }
}

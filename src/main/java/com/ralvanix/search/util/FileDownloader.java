package com.ralvanix.search.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {
    private static final int READ_BUF_SIZE = 8192;

    /**
     * Each call builds its own client and connection pool: 15 s to connect, 10 s per read or
     * write.
     */
    private OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }


    private InputStream downloadFileFromNetwork(String url) {
        // Returns null on a non-2xx status or an IOException. A non-null stream is tied to the
        // open response, and the caller must close it.
        InputStream ret = null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        OkHttpClient client = getHttpClient();
        try {
            Response response = client.newCall(builder.build()).execute();
            int statusCode = response.code();
            ResponseBody responseBody = response.body();
            InputStream inputStream = responseBody.byteStream();
            // 仅在2xx响应时返回数据流
            if (statusCode / 100 == 2 && inputStream != null) {
                // Integer division keeps exactly 200–299: 204 / 100 = 2 passes, 304 / 100 = 3 does
                // not.
                ret = inputStream;
            }
        } catch (IOException e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }
}

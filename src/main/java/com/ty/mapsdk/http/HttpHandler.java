/*
 * Runs blocking HTTP calls through HttpURLConnection: get and post read the whole body as text,
 * and download streams it into a file. All three go through open, which sends the request and
 * turns any status but 200 into an IOException. The callers therefore handle a bad status and a
 * network failure in one catch, which answers with an empty string. The connection is disconnected
 * in finally.
 */
package com.ty.mapsdk.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Blocking HTTP calls. Each returns an empty string when the request fails or the status is not
 * 200.
 */
public class HttpHandler {

    public static String get(RequestParams params){
        return request(params, "GET");
    }

    public static String post(RequestParams params){
        return request(params, "POST");
    }

    /**
     * Saves the body at the save path, making its folders, and returns that path. A failed
     * download leaves no file there.
     */
    public static String download(RequestParams params){
        File file = new File(params.getSaveFilePath());
        HttpURLConnection conn = null;
        try {
            conn = open(params.getUrl(), "GET");
            // Folders are made only after open has seen a 200, so a failed request creates none.
            // getAbsoluteFile lets a bare file name resolve its parent to the working folder
            // instead of to null.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return params.getSaveFilePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever is at the save path: a half-written body, or a file that was
            // already there before the request.
            file.delete();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String request(RequestParams params, String method){
        HttpURLConnection conn = null;
        try {
            conn = open(params.getUrl(), method);
            try (InputStream in = conn.getInputStream()) {
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends the request; a status other than 200 is an IOException.
     */
    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Reading the status is what sends the request, so the method must be set before this
        // call. No body is ever written, so a POST goes out empty.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn;
    }
}

package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Qiniu SDK's UploadManager. The real one sends to the storage maker's fixed
 * hosts; this one posts the upload to the address in the system property "kaoqin.upload", or else
 * "kaoqin.api" + "upload" (the storage replacement of the app's test server), as a
 * multipart/form-data POST in the Qiniu form-upload shape: fields "key" and "token" and the data
 * in the file field "file". The request runs on a background thread; the handler is called on the
 * main thread with the key, a ResponseInfo (the HTTP status; -1 on a network error, -3 when the
 * file cannot be read, -4 when no address is set) and the JSON reply (the storage answers {"key": ..., "hash": ...}).
 */
public final class UploadManager {

    public static final String UPLOAD_PROPERTY = "kaoqin.upload";
    public static final String API_PROPERTY = "kaoqin.api";

    private static final String BOUNDARY = "----QiniuStandInBoundary7MA4YWxkTrZu0gW";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    /**
     * options is ignored here; in the SDK it carries extra params, a MIME type and a progress
     * handler.
     */
    public void put(final File file, final String key, final String token,
            final UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    // The whole file is read into memory and sent in one POST; the SDK switches to
                    // block upload above its size threshold.
                    data = readFile(file);
                } catch (IOException e) {
                    // the real SDK's InvalidFile status
                    complete(completionHandler, key, new ResponseInfo(-3, e.toString()), null);
                    return;
                }
                upload(data, file.getName(), key, token, completionHandler);
            }
        }).start();
    }

    public void put(final byte[] data, final String key, final String token,
            final UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(data, "?", key, token, completionHandler);
            }
        }).start();
    }

    private void upload(byte[] data, String fileName, String key, String token,
            UpCompletionHandler completionHandler) {
        String url = System.getProperty(UPLOAD_PROPERTY);
        if (url == null && System.getProperty(API_PROPERTY) != null) {
            url = System.getProperty(API_PROPERTY) + "upload";
        }
        if (url == null) {
            complete(completionHandler, key, new ResponseInfo(-4,
                    "no upload address: set " + UPLOAD_PROPERTY + " or " + API_PROPERTY), null);
            return;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            try {
                if (key != null) {
                    writeField(out, "key", key);
                }
                if (token != null) {
                    writeField(out, "token", token);
                }
                out.write(("--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write(data);
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8");
            JSONObject response = null;
            try {
                response = new JSONObject(body);
            } catch (JSONException e) {
                // not JSON: no reply object
            }
            String error = null;
            if (status != 200) {
                error = response != null && response.has("error") ? response.optString("error")
                        : connection.getResponseMessage();
            }
            complete(completionHandler, key, new ResponseInfo(status, error), response);
        } catch (IOException e) {
            complete(completionHandler, key, new ResponseInfo(-1, e.toString()), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void complete(final UpCompletionHandler completionHandler, final String key,
            final ResponseInfo info, final JSONObject response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                completionHandler.complete(key, info, response);
            }
        });
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        out.write(("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes("UTF-8"));
    }

    private static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    /**
     * Reads the stream to its end and closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

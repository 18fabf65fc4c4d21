// Stand-in for Qiniu's UploadManager (qiniu-android-sdk 7.0.9). The served SDK runs on
// android-async-http 1.4.9 (cz.msebera httpclient), which cannot sit beside the 1.4.8 that the
// app calls, and its new UploadManager() posts to the library's own host. This one sends the
// SDK's form upload (multipart POST of key when given, token and file) to the host of the system
// property js.upload.host (default: the SDK's own), and hands the JSON answer to the handler on
// the main thread. The SDK's other classes (UpCompletionHandler, ResponseInfo, UploadOptions) are
// the served ones.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class UploadManager {
    private static final String HOST = System.getProperty("js.upload.host", "http://upload.qiniu.com");

    /**
     * The options are ignored: no custom parameters or MIME type are sent, and no progress or
     * cancellation is honoured, unlike the SDK.
     */
    public void put(final byte[] data, final String key, final String token, final UpCompletionHandler handler,
            UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                int status = ResponseInfo.NetworkError;
                String error = null;
                JSONObject json = null;
                try {
                    String boundary = "----qiniu" + Long.toHexString(System.nanoTime());
                    ByteArrayOutputStream form = new ByteArrayOutputStream();
                    if (key != null) {
                        part(form, boundary, "key", null).write(key.getBytes(StandardCharsets.UTF_8));
                    }
                    // A null token fails inside the try and is reported with the network-error
                    // status, whereas the SDK answers an invalid token without sending anything.
                    part(form, boundary, "token", null).write(token.getBytes(StandardCharsets.UTF_8));
                    part(form, boundary, "file", key == null ? "?" : key).write(data);
                    form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    HttpURLConnection c = (HttpURLConnection) new URL(HOST).openConnection();
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = c.getOutputStream()) {
                        form.writeTo(out);
                    }
                    status = c.getResponseCode();
                    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0;) {
                        body.write(buf, 0, n);
                    }
                    json = new JSONObject(body.toString("UTF-8"));
                    error = json.optString("error", null);
                } catch (Exception e) {
                    error = e.toString();
                }
                final ResponseInfo info = new ResponseInfo(status, null, null, null, HOST, "", null, 80,
                        (System.currentTimeMillis() - start) / 1000.0, data.length, error);
                final JSONObject response = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, info, response);
                    }
                });
            }
        }).start();
    }

    /** Opens a form part: its boundary and headers, then the caller writes its value. */
    private static OutputStream part(ByteArrayOutputStream form, String boundary, String name, String fileName)
            throws java.io.IOException {
        String head = (form.size() == 0 ? "" : "\r\n") + "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                + name + "\"" + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n";
        form.write(head.getBytes(StandardCharsets.UTF_8));
        return form;
    }
}

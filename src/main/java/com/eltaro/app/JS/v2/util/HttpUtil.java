/*
 * Sends a request body to a URL and decodes the reply through ProBufFactory. send makes the
 * blocking connection on WORKER, and request posts the result to the main looper before it calls
 * CallBack.
 */
package com.eltaro.app.JS.v2.util;

import android.os.Handler;
import android.os.Looper;

import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.probuf.ProBufFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 向服务器发送协议包
 * Requests run one after another on one background thread, so answers come back on the main
 * thread in the order asked (a screen that asks twice shows the later answer). A reply that
 * arrives, whatever it decodes to, goes to callback (callers test the type of getObj()); a failed
 * connection goes to err with status -1.
 */
public class HttpUtil {

    /**
     * Callbacks are posted through this Handler, so listeners may touch views directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * All requests share a single thread, so a slow reply holds up every request queued behind it.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public interface CallBack {
        void callback(ProBuf proBuf);

        void err(ProBuf proBuf);
    }

    public static void request(final String url, final String method, final byte[] body, final CallBack cb) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                ProBuf result;
                boolean ok;
                try {
                    result = new ProBufFactory().executeDecode(send(url, method, body));
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The error path still builds a ProBuf, from -1 and Constants.ERR_TIP, so err
                    // always receives an object and never null.
                    result = new ProBufFactory().executeDecode(-1, Constants.ERR_TIP);
                    ok = false;
                }
                final ProBuf proBuf = result;
                final boolean success = ok;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            cb.callback(proBuf);
                        } else {
                            cb.err(proBuf);
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking, and it runs only on WORKER. It returns the whole response body, or throws
     * IOException when connecting, writing or reading fails. That includes an HTTP status of 400
     * or above, because getInputStream throws for those.
     */
    private static byte[] send(String url, String method, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Locale.US makes "post" become "POST" under any device locale, and setRequestMethod
            // rejects verbs it does not know.
            conn.setRequestMethod(method.toUpperCase(Locale.US));
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // A null body writes nothing, as for a GET; setDoOutput must be called before
            // getOutputStream.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int n;
            while ((n = in.read(buff)) != -1) {
                bytes.write(buff, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on failure too, so the connection is always released.
            conn.disconnect();
        }
    }
}

/*
 * Downloads a URL into the handler's file on the calling thread, blocking until the transfer ends.
 * It reports progress after each chunk, then onSuccess, or onError with the HTTP status, or 0 when
 * an IOException occurs.
 */
package cn.jpush.im.android.common.http;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    public static void download(String url, FileResponseHandler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            // Any status other than 200 is a failure, so the body is not read and the file is
            // never opened.
            if (status != HttpURLConnection.HTTP_OK) {
                handler.onError(status);
                return;
            }
            // Content-Length, or -1 when the server sends none; passed unchanged to onProgress as
            // the total.
            long total = connection.getContentLengthLong();
            // Both streams close here, before finally disconnects.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(handler.file)) {
                byte[] buffer = new byte[8192];
                long written = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    handler.onProgress(written, total);
                }
            }
        } catch (IOException e) {
            // An IOException at any step, from connecting to writing, reports 0 instead of a
            // status.
            handler.onError(0);
            return;
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Reached only when nothing returned early, after the connection is already disconnected.
        handler.onSuccess(handler.file);
    }
}

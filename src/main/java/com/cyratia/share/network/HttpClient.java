/*
 * Downloads one URL into a file through HttpURLConnection, using one timeout for connecting and
 * for every read. getFile returns success as a boolean. The reason for a failure stays in error,
 * and getError returns it until the next getFile call clears it.
 */
package com.cyratia.share.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of one URL into a file.
 */
public class HttpClient {
    String url;
    int timeout;        // msec, for connecting and for each read
    String userAgent = null;
    String error = "";

    public HttpClient(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setUserAgent(String ua) {
        userAgent = ua;
    }

    /**
     * Nothing is left at dest when the download fails; getError() then tells why.
     */
    public boolean getFile(File dest) {
        // Cleared first so that getError never reports an earlier call's failure after a success.
        error = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
            int code = conn.getResponseCode();
            // Any other status, including a redirect the connection did not follow, counts as a
            // failure and nothing is written.
            if (code != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + code + " " + conn.getResponseMessage() + ": " + url;
                return false;
            }
            // Both streams are closed before true is returned, so the file is complete when the
            // caller sees success.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            error = e.toString() + ": " + url;
            // Removes a partly written file, so an exception never leaves a truncated download at
            // dest.
            dest.delete();
            return false;
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (conn != null) conn.disconnect();
        }
    }

    public String getError() {
        return error;
    }
}

/*
 * Encodes and decodes the game server's messages (Base64 of UTF-8 text) and posts forms to it.
 * submitPostData sends to the host named by the game.server.url setting, keeping the path and
 * query of the URL it is given.
 */
package com.fkcq.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class J8Util {

    private static final String TAG = "J8Util";

    /**
     * The text's UTF-8 bytes are encoded, so a non-ASCII character can take several bytes before
     * Base64; the result is padded and has no line breaks.
     */
    public static String encodeString(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeString(String text) {
        // Null or empty input gives "" instead of an exception; other text is trimmed first, so a
        // trailing newline is accepted, but any other non-Base64 character makes decode throw
        // IllegalArgumentException.
        if (text == null || text.isEmpty()) {
            return "";
        }
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    /**
     * Returns the response body, or "" on any IOException, so a failed post and an empty reply
     * both give "".
     */
    public static String submitPostData(String url, Map<String, String> params, String charset) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are URL-encoded in the given charset and joined with '&' in the map's
            // iteration order; {a=1, b=x y} gives a=1&b=x+y.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), charset));
            }
            byte[] data = body.toString().getBytes(charset);

            conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            // Fixed-length mode sends Content-Length from data.length and streams the body without
            // buffering it.
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }

            StringBuilder response = new StringBuilder();
            // getInputStream throws IOException for an HTTP error status, so such a reply also
            // ends in the catch and returns "".
            try (Reader in = new InputStreamReader(conn.getInputStream(), charset)) {
                char[] buf = new char[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    response.append(buf, 0, n);
                }
            }
            return response.toString();
        } catch (IOException e) {
            Log.e(TAG, "post to " + url + " failed: " + e);
            return "";
        } finally {
            // Runs on every path, the failures included, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Replaces scheme://host[:port] of url with the game.server.url setting.
     */
    private static String serverUrl(String url) throws IOException {
        // The setting falls back to a built-in default; one trailing slash is cut so that joining
        // it with a path does not give a double slash.
        String base = System.getProperty("game.server.url", "http://127.0.0.1:8765");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + new URL(url).getFile();
    }
}

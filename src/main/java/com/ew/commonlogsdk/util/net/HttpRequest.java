/*
 * One-shot HTTP call. The setters collect a URL, method, headers and body; send opens an
 * HttpURLConnection, writes the body for POST, reads the answer into responseBody and returns the
 * status. Error statuses do not throw, and their text is read from the error stream instead. The
 * connection is disconnected on every way out of send.
 */
package com.ew.commonlogsdk.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求：URL、方法、请求头与请求体，经 HttpURLConnection 发送。
 */
public class HttpRequest {

    /**
     * Applied separately to connecting and to reading, each 10 seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private String url;
    /**
     * GET unless setMethod changes it.
     */
    private RequestMethod method = RequestMethod.GET;
    /**
     * A later addHeader with the same name replaces the earlier value, and insertion order is kept
     * when headers are sent.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;
    private String responseBody;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Sends the request and returns the status code; the answer's text is then in
     * {@link #getResponseBody()}. The body is written only for POST.
     */
    public int send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A POST whose body is null sends no body at all.
            if (method == RequestMethod.POST && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // A status of 400 or more reads the error stream, so for a 404 the server's error text
            // is stored and 404 is returned; the stream may be null, which leaves responseBody
            // null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Overwritten on every send, so it reflects only the latest call.
            responseBody = in == null ? null : read(in);
            return code;
        } finally {
            connection.disconnect();
        }
    }

    public String getResponseBody() {
        return responseBody;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The text is decoded once at the end rather than per chunk, so a multibyte UTF-8
        // character split across two 4096-byte reads stays whole.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

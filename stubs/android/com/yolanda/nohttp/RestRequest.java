/*
 * Stand-in for NoHttp (com.yolanda.nohttp): a request that runs over HttpURLConnection. GET sends
 * its parameters in the query; POST sends them form-encoded, or as multipart/form-data when a
 * Binary is among them.
 */
package com.yolanda.nohttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RestRequest<T> implements Request<T> {
    private final String url;
    private final RequestMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RestRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    @Override
    public String url() {
        return url;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addHeader(String key, String value) {
        // This replaces any earlier value of the key, exactly as setHeader does. NoHttp's
        // addHeader keeps the earlier values and adds another header of the same name.
        headers.put(key, value);
    }

    public void add(String key, String value) {
        params.put(key, value);
    }

    public void add(String key, Binary value) {
        params.put(key, value);
    }

    public String getAccept() {
        return "*/*";
    }

    @Override
    public abstract T parseResponse(String url, Headers responseHeaders, byte[] responseBody);

    @Override
    public Response<T> execute() {
        try {
            String query = encode();
            String target = NoHttp.target(url);
            if (method == RequestMethod.GET && !query.isEmpty()) {
                target += (target.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", getAccept());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (method == RequestMethod.POST) {
                connection.setDoOutput(true);
                byte[] body;
                if (hasBinary()) {
                    String boundary = "----nohttp" + System.nanoTime();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(boundary);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = query.getBytes(StandardCharsets.UTF_8);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = in == null ? new byte[0] : read(in);
            Headers responseHeaders = new Headers(connection.getHeaderFields());
            connection.disconnect();
            return new Response<>(code, parseResponse(url, responseHeaders, bytes));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean hasBinary() {
        for (Object value : params.values()) {
            if (value instanceof Binary) {
                return true;
            }
        }
        return false;
    }

    private String encode() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (p.getValue() instanceof Binary || p.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> p : params.entrySet()) {
            body.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
            if (p.getValue() instanceof Binary) {
                Binary binary = (Binary) p.getValue();
                // Every file part goes out as application/octet-stream. NoHttp's FileBinary sends
                // the MIME type that its file name's extension suggests.
                body.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"; filename=\""
                        + binary.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                body.write(binary.getBytes());
            } else {
                body.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
                        + p.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}

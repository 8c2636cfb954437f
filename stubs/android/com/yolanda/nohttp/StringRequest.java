/*
 * Stand-in for NoHttp (com.yolanda.nohttp): a request whose answer is its body as text.
 */
package com.yolanda.nohttp;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringRequest extends RestRequest<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    /** Decodes the body in the charset the Content-Type names, UTF-8 when it names none. */
    public static String parseResponseString(String url, Headers headers, byte[] body) {
        if (body == null || body.length == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        String type = headers == null ? null : headers.getValue("Content-Type");
        if (type != null && type.contains("charset=")) {
            charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
        }
        return new String(body, charset);
    }

    @Override
    public String parseResponse(String url, Headers headers, byte[] body) {
        return parseResponseString(url, headers, body);
    }
}

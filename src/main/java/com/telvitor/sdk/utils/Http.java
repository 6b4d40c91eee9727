/*
 * Sends GET and POST requests over HttpURLConnection and parses a 200 body into a new instance of
 * the caller's Resp.Base subclass. Both public pairs go through encode, which form-encodes a map,
 * and request, which sends the request and fills the response. The error state is set first, so
 * every early return or caught exception yields it.
 */
package com.telvitor.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking requests that return a Resp.Base subclass filled from the JSON body. Callers run them on
 * their own worker threads. The result is never null: a failed request, or a status other than 200,
 * gives NetWork_Error().
 */
public class Http {

    public static <T extends Resp.Base> T getJson(String url, Class<T> cls) {
        return getJson(url, null, null, cls);
    }

    /**
     * The params go into the query string.
     */
    public static <T extends Resp.Base> T getJson(String url, Map<String, String> params, Map<String, String> headers, Class<T> cls) {
        // encode gives an empty string for null or empty params, which leaves the url unchanged.
        // Otherwise the query is joined with & when the url already has a ?, so a?x=1 plus b=2
        // gives a?x=1&b=2.
        String query = encode(params);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", url, null, headers, cls);
    }

    public static <T extends Resp.Base> T postUrlencodeAndReturnJson(String url, Map<String, String> data, Class<T> cls) {
        return postUrlencodeAndReturnJson(url, data, null, cls);
    }

    /**
     * The data is sent as a UTF-8 url-encoded form body.
     */
    public static <T extends Resp.Base> T postUrlencodeAndReturnJson(String url, Map<String, String> data, Map<String, String> headers, Class<T> cls) {
        // encode never returns null, so a POST always sends a body, which is empty when data is
        // null.
        return request("POST", url, encode(data), headers, cls);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder out = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (out.length() > 0) {
                        out.append('&');
                    }
                    // Keys and values are percent-encoded in UTF-8, with spaces as +. A null value
                    // is sent as empty, as in k=.
                    out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                // Every JVM supports UTF-8, so this wraps a checked exception that should not
                // occur.
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }

    private static <T extends Resp.Base> T request(String method, String url, String body, Map<String, String> headers, Class<T> cls) {
        T resp;
        try {
            // cls needs an accessible no-argument constructor. Without one the caller gets
            // IllegalArgumentException instead of the error response.
            resp = cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // Stays the result unless a 200 body parses.
        resp.NetWork_Error();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Ten seconds are allowed for connecting and ten for each read. A stalled server
            // therefore ends in the catch, leaving the error result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Any status other than 200, such as 201 or 404, returns the error response without
            // reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return resp;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            // Reads in 4 KB chunks until end of stream and decodes the whole buffer at once, so a
            // UTF-8 character split across chunks stays intact.
            while ((len = is.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            is.close();
            resp.cloneByString(buffer.toString("UTF-8"));
        } catch (Exception e) {
            // Exceptions, including any thrown while cloneByString fills resp, are only printed,
            // and resp is returned as it stands.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resp;
    }
}

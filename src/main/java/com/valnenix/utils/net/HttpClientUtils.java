/*
 * Sends a POST whose body encoding depends on the parameters: if any parameter is a file the whole
 * request is multipart, otherwise it is a UTF-8 urlencoded form. A non-200 status raises
 * NetConnectionException; otherwise the whole reply is read, decoded as UTF-8 and parsed as a
 * JSONObject. IOExceptions are wrapped in NetConnectionException with the URL, JSONException
 * passes through, and the connection is disconnected in every case.
 */
package com.valnenix.utils.net;

import com.valnenix.exception.NetConnectionException;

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
import java.net.URLEncoder;
import java.util.List;

/**
 * 以 POST 表单提交请求，有文件时用 multipart，返回的内容解析为 JSONObject
 */
public class HttpClientUtils {
    /**
     * The same boundary goes into the Content-Type header and every part separator, so it must not
     * occur inside any part's content.
     */
    private static final String BOUNDARY = "----FormBoundary7MA4YWxkTrZu0gW";
    private static final int TIMEOUT = 15000;

    public static JSONObject requestByPost(String url, List<NameValuePairEx> params) throws NetConnectionException, JSONException {
        // A single file parameter makes the whole request multipart, text parameters included; the
        // loop does not stop at the first match.
        boolean multipart = false;
        for (NameValuePairEx p : params) {
            if (p.getType() == NameValuePairEx.TYPE_FILE) {
                multipart = true;
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Only the urlencoded type declares a charset; multipart text parts are still written
            // as UTF-8 bytes.
            conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            if (multipart) {
                writeMultipart(out, params);
            } else {
                // Pairs are joined as name=value with '&' between them; URLEncoder turns a space
                // into '+' and escapes the rest, so name "a b" with value "x&y" becomes
                // "a+b=x%26y". A null value is sent as empty.
                StringBuilder form = new StringBuilder();
                for (NameValuePairEx p : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Closing the output ends the body; getResponseCode then sends the request and waits
            // for the status.
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new NetConnectionException("HTTP " + conn.getResponseCode() + " " + url, null);
            }
            // The reply is decoded as UTF-8 whatever charset the server names; a body that is not
            // a JSON object throws JSONException to the caller.
            return new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
        } catch (IOException e) {
            // Every IOException, including a missing upload file or a timeout, reaches the caller
            // as NetConnectionException with the URL.
            throw new NetConnectionException(url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each part is "--" plus the boundary and CRLF, its headers, a blank line, the content and a
     * closing CRLF; after the last part "--" plus the boundary plus "--" ends the body.
     */
    private static void writeMultipart(OutputStream out, List<NameValuePairEx> params) throws IOException {
        for (NameValuePairEx p : params) {
            out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
            if (p.getType() == NameValuePairEx.TYPE_FILE) {
                // A file parameter's value is a local path; only its last segment is sent as the
                // filename, and the whole file is read into memory by readAll before it is
                // written.
                File file = new File(p.getValue());
                out.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                out.write(readAll(in));
            } else {
                // Text parts carry no Content-Type of their own, and a null value is sent as
                // empty.
                out.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n"
                        + (p.getValue() == null ? "" : p.getValue())).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    /**
     * Reads to end of stream, closes the stream and returns everything as one array, so the whole
     * content sits in memory at once.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }
}

/*
 * Volley request that posts one file as multipart/form-data. The constructor takes the response
 * and error callbacks from the VolleyListenerInterface. getBody writes one text part for each form
 * field (after withLogin adds the login fields), then the file part and the closing boundary.
 * parseNetworkResponse decodes the reply with the charset from its headers, and deliverResponse
 * hands it to the listener. The whole file is read into memory when Volley asks for the body.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 文件上传：multipart/form-data，文件放在 partName 字段，另带 params 和登录信息（同 VolleyRequestUtil）
 */
public class MultipartRequestUpload extends Request<String> {
    /**
     * The server splits parts on this boundary, so it must not appear inside any field value or in
     * the file's bytes.
     */
    private static final String BOUNDARY = "----TtDriverUploadBoundary";
    private final String partName;
    private final File file;
    private final Map<String, String> params;
    private final Response.Listener<String> listener;

    public MultipartRequestUpload(String url, String partName, File file, Map<String, String> params,
                                  VolleyListenerInterface listener) {
        super(Method.POST, url, listener.errorListener());
        this.partName = partName;
        this.file = file;
        this.params = params;
        this.listener = listener.stringListener();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> e : VolleyRequestUtil.withLogin(params).entrySet()) {
                // Each field is a "--" boundary line, its Content-Disposition header and a blank
                // line, then the value followed by CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + partName
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of file.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            in.close();
            // The leading CRLF ends the file's bytes, and the trailing "--" after the boundary
            // marks the last part.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        } catch (IOException e) {
            // 由 Volley 转成 VolleyError 交给 errorListener
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the header names one that Java does
            // not support.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}

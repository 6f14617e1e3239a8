/*
 * Sends text fields and files as one multipart/form-data POST, once, with the VolleyStringRequest
 * timeout. The answer goes through VolleyStringRequest's helpers: bodyOf decodes it, and
 * getRefusalMessage turns a "status": false answer into an error. getBody writes every field part,
 * then every file part with its bytes, then the closing delimiter. mBoundary separates the parts
 * and is the value getBodyContentType puts in the header. Both maps must be non-null when getBody
 * runs.
 */
package com.pelvinia.webservices;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST of text fields and files, answered like VolleyStringRequest: an
 * answer with "status": false reaches the error listener with the server's message.
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    private final Map<String, File> mFiles;
    private final Map<String, String> mFields;
    /**
     * Made once per request from the clock, so the header and every delimiter in the body use the
     * same string. Under the multipart rules this string must not occur inside any part.
     */
    private final String mBoundary = "----PelviniaBoundary" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            Map<String, File> files, Map<String, String> fields) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFiles = files;
        mFields = fields;
        // Zero retries means the upload is posted a single time and is not resent after a timeout.
        setRetryPolicy(new DefaultRetryPolicy(VolleyStringRequest.TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : mFields.entrySet()) {
                // Example: the field user_id=7 becomes "--" plus the boundary, CRLF,
                // Content-Disposition: form-data; name="user_id", CRLF, a blank line, then 7 and
                // CRLF.
                write(body, "--" + mBoundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
                        + LINE_END
                        + field.getValue() + LINE_END);
            }
            for (Map.Entry<String, File> file : mFiles.entrySet()) {
                String fileName = file.getValue().getName();
                // Guessed from the file name's extension. When no type matches, the part is
                // labelled image/jpeg.
                String contentType = URLConnection.guessContentTypeFromName(fileName);
                write(body, "--" + mBoundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + fileName + "\"" + LINE_END
                        + "Content-Type: " + (contentType != null ? contentType : "image/jpeg") + LINE_END
                        + LINE_END);
                // Each file is copied whole into the in-memory body in 8 KB chunks. The finally
                // block closes the stream even if a read throws.
                InputStream in = new FileInputStream(file.getValue());
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // This CRLF ends the file's raw bytes so the next delimiter starts on its own
                // line.
                write(body, LINE_END);
            }
            // The closing delimiter adds two dashes after the boundary. If both maps are empty,
            // the body is this line alone.
            write(body, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            // AuthFailureError is the only checked exception getBody's signature allows, so a file
            // that can't be read stops body building here.
            throw new AuthFailureError("Could not read the file to upload", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Delimiters, headers and field text are encoded as UTF-8. File contents are copied as raw
        // bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(VolleyStringRequest.bodyOf(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A JSON answer with "status": false goes to the error listener carrying the server's
        // message. Anything else, including text that isn't JSON, goes to mListener.
        String refusal = VolleyStringRequest.getRefusalMessage(response);
        if (refusal != null) {
            deliverError(new VolleyError(refusal));
        } else {
            mListener.onResponse(response);
        }
    }
}

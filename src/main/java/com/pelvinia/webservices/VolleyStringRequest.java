package com.pelvinia.webservices;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form request to the backend. An answer whose JSON has "status": false reaches the error
 * listener as a VolleyError whose message is the server's "message"; any other answer reaches the
 * listener. Requests are sent once (no retries).
 */
public class VolleyStringRequest extends StringRequest {

    static final int TIMEOUT_MS = 30000;

    public VolleyStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(bodyOf(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        String refusal = getRefusalMessage(response);
        if (refusal != null) {
            deliverError(new VolleyError(refusal));
        } else {
            super.deliverResponse(response);
        }
    }

    /** The body as text, UTF-8 unless the answer names another charset. */
    static String bodyOf(NetworkResponse response) {
        return new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
    }

    /** The server's message when the answer is JSON with "status": false, else null. */
    static String getRefusalMessage(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.optBoolean("status", true)) {
                return jsonObject.optString("message");
            }
        } catch (JSONException e) {
            // not JSON: left to the listener
        }
        return null;
    }
}

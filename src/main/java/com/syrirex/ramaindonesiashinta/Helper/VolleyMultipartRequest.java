/*
 * Builds a multipart/form-data body in memory for a Volley request. getBody writes one part per
 * non-null entry of getParams, then one part per getByteData entry, then the closing delimiter.
 * All parts use the same boundary string that getBodyContentType reports. Subclasses or anonymous
 * overrides supply the content through those two methods. The NetworkResponse goes through
 * parseNetworkResponse unchanged and reaches the listener in deliverResponse.
 */
package com.syrirex.ramaindonesiashinta.Helper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syrirex.ramaindonesiashinta.Common.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A Volley request posting a multipart/form-data body: the text fields of {@link #getParams()}
 * (null values are left out) and the files of {@link #getByteData()}. The response is handed
 * over raw.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    /**
     * The boundary is fixed once per request from its creation time. The header and every part
     * delimiter must use this same value, and the code does not check it against the content.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // The same long timeout as the app's other requests, so a slow upload (e.g. a check-in)
        // is not given up and posted again after Volley's default 2.5 s.
        setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The file parts, keyed by form field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // With null, getBody writes only the text parts and the closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The header has to name the same boundary that getBody writes, or the server cannot split
        // the parts.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // getParams is Volley's Request hook; any text fields come from overrides of it.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        writeText(body, entry.getKey(), entry.getValue());
                    }
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeFile(body, entry.getKey(), entry.getValue());
                }
            }

            // The closing delimiter carries two trailing hyphens, which marks the end of the body;
            // every part before it opened with "--" plus the boundary.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return body.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the trace is logged and getBody returns null, so the request goes
        // out without this body.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is derived from the response headers; the body is passed on as raw
        // bytes.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    private void writeText(ByteArrayOutputStream body, String name, String value) throws IOException {
        write(body, TWO_HYPHENS + boundary + LINE_END);
        write(body, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        // The declared charset is getParamsEncoding, the same encoding write uses for the bytes,
        // so the header and the text agree.
        write(body, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END);
        write(body, LINE_END);
        write(body, value + LINE_END);
    }

    private void writeFile(ByteArrayOutputStream body, String name, DataPart dataPart) throws IOException {
        write(body, TWO_HYPHENS + boundary + LINE_END);
        write(body, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + dataPart.getFileName() + "\"" + LINE_END);
        // A null or blank type leaves out the part's Content-Type line.
        if (dataPart.getType() != null && !dataPart.getType().trim().isEmpty()) {
            write(body, "Content-Type: " + dataPart.getType() + LINE_END);
        }
        write(body, LINE_END);
        body.write(dataPart.getContent());
        write(body, LINE_END);
    }

    private void write(ByteArrayOutputStream body, String text) throws IOException {
        // An unsupported encoding name raises UnsupportedEncodingException, an IOException, which
        // getBody catches.
        body.write(text.getBytes(getParamsEncoding()));
    }

    /**
     * One file of the body: its name, bytes and MIME type (e.g. "image/jpeg").
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        /**
         * The byte array is stored as passed, and writeFile later writes it as-is.
         */
        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        String getType() {
            return type;
        }
    }
}

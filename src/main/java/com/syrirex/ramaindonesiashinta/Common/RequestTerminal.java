package com.syrirex.ramaindonesiashinta.Common;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Terminology of communication protocol for sending the request to the server
 */
public class RequestTerminal {
    /**
     * This public function is for getting data from the server using token
     *
     * @param token The token of the authentication
     * @param url The url for request
     * @param listener The success listener of http request
     * @param errorListener The error listener of http request
     */
    public static StringRequest getWithToken(final String token, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + token);

                return headers;
            }

            /**
             * Turns the body of the error response into the message of a new volley error
             *
             * @param volleyError Information on the nature of the error
             * @return A new volley error with the response body, or the given error if there is no body
             */
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    String data = "";
                    try {
                        data = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                    } catch (UnsupportedEncodingException errorEncoding) {
                        return new VolleyError(errorEncoding.getMessage());
                    }

                    return new VolleyError(data);
                } else {
                    return volleyError;
                }
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * This public function is for posting the login data to the server
     *
     * @param p_context The {@link android.content.Context} of the Activity
     * @param username The username
     * @param password The password
     * @param listener The success listener of http request
     * @param errorListener The error listener of http request
     */
    public static StringRequest postLogin(final Context p_context, final String username, final String password,
                                          Response.Listener listener, Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.GET_ENDPOINT(p_context) + Constant.POST_LOGIN, listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            /**
             * Returns a Map of parameters to be used for a POST or PUT request
             * Can throw AuthFailureError as authentication may be required to provide these values.
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * This public function is for handling the absent lists
     *
     * @param p_context The {@link android.content.Context} of the Activity
     * @param token The authentication token
     * @param page The number of page
     * @param customer_id The customer ID
     * @param project_id The project ID
     * @param level_id The level ID
     * @param absent_date The date of the absent
     * @param status_id The status ID of the attendance
     * @param listener The success listener of http request
     * @param errorListener The error listener of http request
     */
    public static StringRequest getAbsentLists(final Context p_context, final String token, int page, int customer_id, int project_id, String level_id, String absent_date, String status_id,
                                               Response.Listener listener, Response.ErrorListener errorListener) {
        Uri uri = Uri.parse(Constant.GET_ENDPOINT(p_context) + Constant.GET_USER_ABSENTS).buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("customer_id", String.valueOf(customer_id))
                .appendQueryParameter("project_id", String.valueOf(project_id))
                .appendQueryParameter("level_id", level_id)
                .appendQueryParameter("absent_date", (absent_date == null ? "" : absent_date))
                .appendQueryParameter("status_id", (status_id == null ? "" : status_id))
                .build();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri.toString(), listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + token);

                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * This public function is for handling the absent lists
     *
     * @param p_context The {@link android.content.Context} of the Activity
     * @param token The authentication token
     * @param page The number of page
     * @param customer_id The customer ID
     * @param project_id The project ID
     * @param level_id The level ID
     * @param absent_date_from The date of the absent
     * @param absent_date_to The date of the absent
     * @param status_id The status ID of the attendance
     * @param limit The limit of the request
     * @param listener The success listener of http request
     * @param errorListener The error listener of http request
     */
    public static StringRequest getAbsentLists(final Context p_context, final String token, int page, int customer_id, int project_id, String level_id, String absent_date_from, String absent_date_to, String status_id, int limit,
                                               Response.Listener listener, Response.ErrorListener errorListener) {
        Uri uri = Uri.parse(Constant.GET_USER_ABSENTS).buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("customer_id", String.valueOf(customer_id))
                .appendQueryParameter("project_id", String.valueOf(project_id))
                .appendQueryParameter("level_id", level_id)
                .appendQueryParameter("absent_date_from", (absent_date_from == null ? "" : absent_date_from))
                .appendQueryParameter("absent_date_to", (absent_date_to == null ? "" : absent_date_to))
                .appendQueryParameter("status_id", (status_id == null ? "" : status_id))
                .appendQueryParameter("limit", String.valueOf(limit))
                .build();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.GET_ENDPOINT(p_context) + uri.toString(), listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + token);

                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * This public function is for posting the data to the server using token
     *
     * @param token The token of the authentication
     * @param url The url for request
     * @param params The map of parameters
     * @param listener The success listener of http request
     * @param errorListener The error listener of http request
     */
    public static StringRequest postDataWithToken(final String token, String url, final Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + token);
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            /**
             * Returns a Map of parameters to be used for a POST or PUT request
             * Can throw AuthFailureError as authentication may be required to provide these values.
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * This public function is for handling photo evidence templates
     *
     * @param p_context The {@link android.content.Context} of the Activity
     * @param token The authentication token
     * @param page The number of page
     * @param customer_id The customer ID
     * @param project_id The project ID
     * @param pe_template_category_main The template category main
     * @param pe_template_category_sub The template category sub
     * @param listener The success listener of http request
     * @param errorListener The error listener of http request
     */
    public static StringRequest getPETemplateLists(final Context p_context, final String token, int page, int customer_id, int project_id, String pe_template_category_main, String pe_template_category_sub,
                                                   Response.Listener listener, Response.ErrorListener errorListener) {

        Uri uri = Uri.parse(Constant.GET_ENDPOINT(p_context) + Constant.GET_PHOTO_EVIDENCE_TEMPLATE).buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("customer_id", String.valueOf(customer_id))
                .appendQueryParameter("project_id", String.valueOf(project_id))
                .appendQueryParameter("photo_evidence_template_category_main", pe_template_category_main)
                .appendQueryParameter("photo_evidence_template_category_sub", pe_template_category_sub)
                .build();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri.toString(), listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + token);

                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * This public function is for handling product category group
     *
     * @param p_context The {@link android.content.Context} of the Activity
     * @param token The authentication token
     * @param page The number of page
     * @param customer_id The customer ID
     * @param project_id The project ID
     * @param q The query
     * @param listener The success listener of http request
     * @param errorListener The error listener of http request
     */
    public static StringRequest getProductCategoryGroupLists(final Context p_context, final String token, int page, int customer_id, int project_id, String q,
                                                             Response.Listener listener, Response.ErrorListener errorListener) {

        Uri uri = Uri.parse(Constant.GET_ENDPOINT(p_context) + Constant.GET_STATIC_PRODUCT_CATEGORY_GROUP).buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("customer_id", String.valueOf(customer_id))
                .appendQueryParameter("project_id", String.valueOf(project_id))
                .appendQueryParameter("q", q)
                .build();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri.toString(), listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + token);

                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * This public function is to send crash log back to the server
     *
     * @param p_context The {@link android.content.Context} of the Activity
     */
    public static StringRequest postCrash(final Context p_context, String p_deviceInfo, String p_crashInfo,
                                          Response.Listener listener, Response.ErrorListener errorListener) {
        final String deviceInfo = p_deviceInfo;
        final String crashInfo = p_crashInfo;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.GET_ENDPOINT(p_context) + Constant.POST_CRASH, listener, errorListener) {
            /**
             * Passing some request headers
             *
             * @return The string values for headers to send to the server
             * @throws AuthFailureError If getHeaders() cannot be retrieved
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            /**
             * Returns a Map of parameters to be used for a POST or PUT request
             * Can throw AuthFailureError as authentication may be required to provide these values.
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_info", deviceInfo);
                params.put("error_details", crashInfo);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }
}

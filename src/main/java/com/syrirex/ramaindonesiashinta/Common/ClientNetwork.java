package com.syrirex.ramaindonesiashinta.Common;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.syrirex.ramaindonesiashinta.Helper.LruBitmapCache;

/**
 * Class for handling network communication in client
 */
public final class ClientNetwork {
    private static ClientNetwork clientNetwork;
    private final int MAX_CACHE = 1048576 * 1; // 1 MB
    private ImageLoader imageLoader;
    private Context context;
    private Network network;
    private RequestQueue mRequestQueue;

    /**
     * Constructor for handling network communication in client
     *
     * @param p_context The {@link android.content.Context} of the calling Activity.
     */
    public ClientNetwork(Context p_context) {
        // The application's context: the singleton outlives the screen that first asks for it.
        context = p_context.getApplicationContext();
        mRequestQueue = getRequestQueue();
    }

    /**
     * This public function is for handling a new network communication
     *
     * @param p_context The {@link Context} of the calling Activity.
     */
    public static synchronized ClientNetwork getNetwork(Context p_context) {
        if (clientNetwork == null) {
            clientNetwork = new ClientNetwork(p_context);
        }
        return clientNetwork;
    }

    /**
     * This public function is for handling the request queue to the server
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * This public function is for handling a new additional request to a request queue with certain request queue tag
     *
     * @param req The request to add to queue
     * @param tag The tag of request queue
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? "ContentValues" : tag);
        getRequestQueue().add(req);
    }

    /**
     * This public function is for handling a new request to queue with certain default request queue tag
     *
     * @param req The request to add to queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag("ContentValues");
        getRequestQueue().add(req);
    }

    /**
     * This public function is for removing all request queue with a certain request queue tag
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * This public function is for getting new image loader from a network image url
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();

        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
        }
        return this.imageLoader;
    }
}

/*
 * Returns the queue PSUtil holds; the context argument is not used, so any context, including
 * null, gives the same queue.
 */
package in.mellavo.common;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * The app's one Volley request queue.
 */
public class SingletonRequestQueue {

    /**
     * PSUtil already builds and keeps the queue; the context is not needed for it.
     */
    public static RequestQueue GetRequestQueue(Context context) {
        return PSUtil.getmRequestQueue();
    }
}

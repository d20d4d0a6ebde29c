package com.obterex.sdk.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's one Volley queue, made on first use from the current activity's application.
 */
public class NetworkUtils {
    private static RequestQueue requestQueue;

    public static synchronized <T> Request<T> add(Request<T> request) {
        if (requestQueue == null) {
            // The first call needs a current activity; the queue holds only that activity's
            // application context, not the activity.
            Context context = ContextUtils.getCurrentActivity().getApplicationContext();
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue.add(request);
    }
}

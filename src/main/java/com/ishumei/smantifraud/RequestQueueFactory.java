/*
 * Creates RequestQueue instances over a supplied HttpStack, or by default over a Network built on
 * a DefaultHttpStack.
 */
package com.ishumei.smantifraud;

public class RequestQueueFactory {

    public static final String CACHE_DIR_NAME = "volley";

    public static RequestQueue newRequestQueue(HttpStack stack) {
        RequestQueue queue = new RequestQueue(stack, 2);
        return queue;

    }

    public static RequestQueue newRequestQueue() {
        return newRequestQueue(new Network(new DefaultHttpStack()));
    }


}

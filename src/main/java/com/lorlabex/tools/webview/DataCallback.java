/*
 * Callback that receives each event from the web window as a JSON string.
 */
package com.lorlabex.tools.webview;

public interface DataCallback {
    void onPostData(String jsonData);
}

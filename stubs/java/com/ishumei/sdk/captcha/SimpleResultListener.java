// Stand-in for the ishumei captcha SDK, which no registry serves: the answers of a captcha.
package com.ishumei.sdk.captcha;

import org.json.JSONObject;

public class SimpleResultListener {
    public void onSuccessWithContent(JSONObject result) {
    }

    public void onErrorWithContent(JSONObject error) {
    }

    public void onCloseWithContent(JSONObject close) {
    }
}

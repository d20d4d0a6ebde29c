package com.obterex.sdk.notice.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.notice.FPCmsSDK;

/**
 * The notice page in an activity of its own; it finishes when the page closes.
 */
public class CMSH5Activity extends Activity {

    public static void showClass(Activity activity, String src, boolean closeable) {
        activity.startActivity(new Intent(activity, CMSH5Activity.class)
                .putExtra("src", src).putExtra("closeable", closeable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // closeable defaults to true when the extra is missing. The callback is whatever FPCmsSDK
        // holds at creation. Closing finishes the activity, and the view's detach then reports
        // onClosed.
        setContentView(FPH5View.create(this, intent.getStringExtra("src"), intent.getBooleanExtra("closeable", true),
                FPCmsSDK.getInstance().cmsCallback).setOnCloseListener(view -> finish()));
    }
}

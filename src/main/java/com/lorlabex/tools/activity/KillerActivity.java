/*
 * Restarts the app from a separate helper process. It kills the process whose pid arrives in the
 * intent, launches the intent carried inside it, then finishes and exits its own process. Each
 * step is wrapped on its own, so a failure in one still lets the later steps run.
 */
package com.lorlabex.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

public class KillerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("sdk-log", "KillerActivity.myPid: " + Process.myPid());

        Intent intent = getIntent();

        try {
            int mainPid = intent.getIntExtra("main_process_pid", -1);
            Process.killProcess(mainPid);
        } catch (Throwable t) {
            Log.w("sdk-log", "KillerActivity.onCreate: kill main process fail", t);
        }

        try {
            Intent startIntent = intent.getParcelableExtra("start_intent");
            startActivity(startIntent);
        } catch (Throwable t) {
            Log.w("sdk-log", "KillerActivity.onCreate: start launchActivity fail", t);
        }

        finish();

        try {
            // Ends this helper process right after finish, so it does not outlive the restart.
            Runtime.getRuntime().exit(0);
        } catch (Throwable t) {
            Log.w("sdk-log", "KillerActivity.onCreate: kill killerActivity process fail", t);
        }
    }
}

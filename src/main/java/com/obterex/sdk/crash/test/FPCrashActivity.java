/*
 * Receives a deep-link intent, checks that its URI host starts with the app's package name, reads
 * an "action" from the parameters that Util.getParameters builds from the URI, and dispatches to a
 * delayed ANR, a delayed crash, an overlay view, reflective method calls or log opening. Both
 * entry points finish the activity right after dispatch, so later work is posted to a Handler on
 * the application's main looper. The overlay path keeps one static lifecycle callback shared
 * across instances. It is registered once, cleared by a "remove" request, and adds an FPCrashView
 * to each resumed activity.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.obterex.sdk.crash_test.R;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 初始化 crash 相关监听，AndroidManifest.xml 中需注册
 */
public class FPCrashActivity extends Activity {
    /**
     * Created lazily in init and reused for later intents delivered to the same instance.
     */
    private Handler handler;
    /**
     * Static so it outlives each finished instance; non-null means the callback is registered,
     * which prevents registering it twice.
     */
    private static Application.ActivityLifecycleCallbacks callback;
    private static final String START_FLAG = "\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\n" +
            "#############################################################################\n" +
            "############################ Init CrashTest Tool ############################\n" +
            "#############################################################################\n";
    /**
     * Shared by every log line here, including those from the nested ShowCrashView.
     */
    static final String TAG = "sdk-log-crash";

    static {
        Log.d("F+Version",
                "module: fp.crash-test * fpxVer: 26.7.1 * sdkVer: 26.7.0#210e8b47c59dc8dcf8b8b834df1b446918c5aaa4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setFuLLScreen(this);

        Intent intent = getIntent();
        if (intent != null) {
            init(intent, getApplication());
        }
        // Runs whether or not init did anything, so this activity never stays on screen; delayed
        // work depends on the handler, not on this activity's lifetime.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance receives its new intent here and handles it the same way as onCreate.
        super.onNewIntent(intent);

        if (intent != null) {
            init(intent, getApplication());
        }
        finish();
    }

    private void init(
            Intent intent,
            Application application
    ) {
        // An intent without a URI returns before anything is logged.
        if (intent == null || application == null || intent.getDataString() == null) {
            return;
        }
        Log.e(TAG, START_FLAG);
        Log.e(TAG, "FPCrashActivity::init > " + intent.getDataString());

        if (handler == null) {
            // Bound to the application's main looper, so every posted runnable runs on the UI
            // thread.
            handler = new Handler(application.getMainLooper());
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        try {
            final String host = data.getHost();
            Log.e(TAG, "FPCrashActivity::init > packageName: " + application.getPackageName());

            JSONObject parameters = Util.getParameters(data, application);
            Log.i(TAG, "FPCrashActivity::init > parameters:" + parameters);

            final String action = parameters.optString("action");
            // For package com.example.app, host "com.example.app" or "com.example.app.test"
            // passes, while "other.app" returns. The action must also be non-empty, and an unknown
            // action falls through the switch with no effect.
            if (TextUtils.isEmpty(host) || !host.startsWith(application.getPackageName()) || TextUtils.isEmpty(action)) {
                return;
            }
            Log.e(TAG, "FPCrashActivity::init > Action:" + action);
            switch (action) {
                case "anr":
                    createANR(parameters, handler);
                    break;
                case "crash":
                    createCrash(parameters, handler);
                    break;
                case "crash_view":
                    crashView(parameters, handler, application);
                    break;
                case "runMethod":
                    Util.runMethod(this, parameters);
                    break;
                case "runMultiMethods":
                    Util.runMultiMethods(this, parameters);
                    break;
                case "log":
                    Util.openLog(this, parameters);
                    break;
            }
        } catch (Throwable e) {
            // Exceptions thrown while parsing or dispatching are logged and swallowed here. Work
            // posted to the handler runs later, outside this try.
            Log.e(TAG, "FPCrashActivity::init > error", e);
        }
    }

    private void crashView(JSONObject parameters, Handler handler, Application application) {
        if (handler == null || parameters == null || parameters.length() == 0 || application == null) {
            return;
        }

        Util.openMain(this, parameters);
        // A remove request unregisters the callback and clears existing overlays, then returns
        // without showing a new one.
        if (parameters.optBoolean("remove", false)) {
            if (callback != null) {
                application.unregisterActivityLifecycleCallbacks(callback);
                callback = null;
            }
            FPCrashView.removeAll();
            Log.e(TAG, "remove crashView");
            return;
        }
        // Prefer the current Unity activity when running inside a Unity player
        try {
            // A missing class, missing field or non-Activity value is ignored, and control falls
            // through to the lifecycle-callback path.
            Class<?> aClass = this.getClassLoader().loadClass("com.unity3d.player.UnityPlayer");
            Field field = aClass.getField("currentActivity");
            Object o = field.get(null);
            if (o instanceof Activity) {
                handler.post(new ShowCrashView((Activity) o));
                return;
            }
        } catch (Throwable e) {
        }
        // Only the first request registers the callback; repeated crash_view requests without
        // remove add no second callback. The overlay appears when an activity next resumes.
        if(callback == null) {
            application.registerActivityLifecycleCallbacks(callback = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityResumed(Activity activity) {
                    // This activity is skipped because it finishes immediately after dispatch.
                    if (!(activity instanceof FPCrashActivity)) {
                        handler.post(new ShowCrashView(activity));
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * Holds the target activity until the runnable runs on the main thread.
     */
    static class ShowCrashView implements Runnable {
        Activity activity;

        public ShowCrashView(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The activity may have started finishing between the post and this run.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                initView(activity);
            } catch (Throwable ignore) {
            }
        }

        private void initView(Activity activity) {
            // The fixed id marks an existing overlay. Every resume posts a new runnable, but only
            // the first one adds a view.
            if (activity.findViewById(R.id.fp__crash_test) != null) {
                Log.e(TAG, "already has crashView");
                return;
            }
            ViewGroup decorView = activity.findViewById(android.R.id.content);
            // The size is read when the runnable runs; before the content view is laid out it can
            // still be zero.
            FPCrashView view = new FPCrashView(activity, decorView.getWidth(), decorView.getHeight());
            view.setId(R.id.fp__crash_test);
            // Whether or not the new view already has params, the view is forced to wrap_content
            // in both dimensions.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            decorView.addView(view, layoutParams);
        }
    }

    private void createANR(
            JSONObject parameters,
            Handler handler
    ) {
        if (handler == null || parameters == null || parameters.length() == 0) {
            return;
        }
        Util.openMain(this, parameters);

        // The delay is in milliseconds and defaults to 0 when missing or not numeric. For example,
        // delayed=3000 triggers about three seconds later on the main thread.
        final long delayed = parameters.optLong("delayed", 0);
        Log.e(TAG, "start ANR delayed: " + delayed);
        // The lambda captures this activity, which has already finished by the time it runs.
        handler.postDelayed(() -> Util.doANR(FPCrashActivity.this), delayed);
    }

    private void createCrash(
            JSONObject parameters,
            Handler handler
    ) {
        if (handler == null || parameters == null || parameters.length() == 0) {
            return;
        }
        Util.openMain(this, parameters);

        final long delayed = parameters.optLong("delayed", 0);
        Log.e(TAG, "start crash delayed: " + delayed);
        // Mirrors createANR: the same guard, openMain call and millisecond delay, but the runnable
        // calls Util.doCrash.
        handler.postDelayed(() -> Util.doCrash(FPCrashActivity.this), delayed);
    }

}

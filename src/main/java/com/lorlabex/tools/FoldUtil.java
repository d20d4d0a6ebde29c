/*
 * Tracks the fold posture of the screen and pushes it, with the current window size, to string
 * callbacks registered under keys. A single static instance checks once whether the androidx
 * window library is present; without it register and unregister return right after their key
 * check. The first register starts a WindowLayoutInfo listener on KGTools.getActivity(), and
 * removing the last key stops it. Each layout event is reduced to "CLOSE", "HALF_OPENED" or
 * "OPENED", kept in mState and sent to every callback as JSON built by buildBackData.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.core.util.Consumer;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.WindowMetricsCalculator;

import com.lorlabex.tools.callback.ICallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FoldUtil {

    private static final String TAG = "sdk-log-foldUtil";
    private static final FoldUtil sInstance = new FoldUtil();

    /**
     * Callbacks by key; the map also serves as the lock for registration, teardown and broadcast.
     */
    private final HashMap<String, ICallback<String>> mCallbacks = new HashMap<>();

    private boolean mHasAndroidxWindow;
    /**
     * Last state string from the listener; null until the first layout event and kept after
     * teardown, so a later register replays it.
     */
    private String mState;
    /**
     * Tracker and listener are set together in init and cleared together in unregister; a non-null
     * tracker means the listener is active.
     */
    private WindowInfoTrackerCallbackAdapter mWindowInfoTracker;
    private Consumer<WindowLayoutInfo> mLayoutListener;

    private FoldUtil() {
        checkHasAndroidxWindow();
    }

    public static FoldUtil get() {
        return sInstance;
    }

    /**
     * An empty key is logged and ignored; a repeated key replaces the earlier callback.
     */
    public void register(String key, ICallback<String> callback) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "FoldUtil.register: key cannot be empty");
            return;
        }
        if (!mHasAndroidxWindow) {
            return;
        }

        // Starts the listener before the callback is added; init returns early when a tracker
        // already exists.
        init();
        synchronized (mCallbacks) {
            mCallbacks.put(key, callback);
            String state = mState;
            // Replays the last known state at once, so a new callback need not wait for the next
            // layout change.
            if (!TextUtils.isEmpty(state)) {
                callback.callback(buildBackData(state));
            }
        }
    }

    public void unregister(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "FoldUtil.unregister: key cannot be empty");
            return;
        }

        if (!mHasAndroidxWindow) {
            return;
        }

        synchronized (mCallbacks) {
            mCallbacks.remove(key);
            // Stops listening only when the last key is gone and a listener exists; removing an
            // unknown key leaves the map and listener as they were.
            if (mCallbacks.isEmpty() && mWindowInfoTracker != null && mLayoutListener != null) {
                mWindowInfoTracker.removeWindowLayoutInfoListener(mLayoutListener);
                mLayoutListener = null;
                mWindowInfoTracker = null;
            }
        }
    }

    private void init() {
        if (!mHasAndroidxWindow || mWindowInfoTracker != null) {
            return;
        }
        Activity activity = KGTools.getActivity();
        mWindowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(activity));
        KGLog.d(TAG, "----- init.addWindowLayoutInfoListener -----");
        mLayoutListener = info -> {
            List<DisplayFeature> displayFeatures = info.getDisplayFeatures();
            KGLog.d_F(TAG, ">> WindowInfoTracker.displayFeatures: {0}", displayFeatures);
            // Defaults to CLOSE when no FoldingFeature is reported or none is half opened or flat;
            // the first FoldingFeature in either of those states decides, e.g. a single FLAT
            // feature gives OPENED.
            String state = "CLOSE";
            for (DisplayFeature feature : displayFeatures) {
                if (feature instanceof FoldingFeature) {
                    KGLog.d(TAG, "----- 检测到折叠屏 -----");
                    FoldingFeature.State folderState = ((FoldingFeature) feature).getState();
                    if (folderState == FoldingFeature.State.HALF_OPENED) {
                        state = "HALF_OPENED";
                        break;
                    }
                    if (folderState == FoldingFeature.State.FLAT) {
                        state = "OPENED";
                        break;
                    }
                }
            }
            mState = state;
            notifyStateChanged(state);
        };
        // Layout events are delivered through ThreadUtil.executor(), so mState is written and
        // callbacks run on whatever thread that executor uses.
        mWindowInfoTracker.addWindowLayoutInfoListener(activity, ThreadUtil.executor(), mLayoutListener);
    }

    private void checkHasAndroidxWindow() {
        try {
            // Throwable is caught so that a missing class and a linkage error both leave the flag
            // false.
            Class.forName("androidx.window.java.layout.WindowInfoTrackerCallbackAdapter");
            mHasAndroidxWindow = true;
        } catch (Throwable e) {
            Log.e(TAG, "FoldUtil.checkHasAndroidxWindow fail", e);
            mHasAndroidxWindow = false;
        }
    }

    private void notifyStateChanged(String state) {
        synchronized (mCallbacks) {
            Collection<ICallback<String>> callbacks = mCallbacks.values();
            if (callbacks.isEmpty()) {
                return;
            }

            // The JSON is built once per event and the same string goes to every non-null
            // callback, all while the map is locked.
            String data = buildBackData(state);
            for (ICallback<String> callback : callbacks) {
                if (callback == null) {
                    continue;
                }
                callback.callback(data);
            }
        }
    }

    private String buildBackData(String state) {
        // Bounds are measured when the message is built, not when the event arrived, giving e.g.
        // {"width":1080,"height":2340,"state":"OPENED"}.
        Rect bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(KGTools.getActivity()).getBounds();
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "width", bounds.width());
        JsonUtil.put(data, "height", bounds.height());
        JsonUtil.put(data, "state", state);
        String back = data.toString();
        KGLog.d_F(TAG, "FoldUtil.buildBackData: {0}", back);
        return back;
    }
}

/*
 * Routes analytics JSON events to one installed sender, which is either a Java listener or a Unity
 * object and method pair. Events sent before any sender is set are queued. Installing a sender
 * replays the queue on the UI thread through sendBi, which then finds the sender present.
 * Installing a sender again replaces the previous one.
 */
package com.lorlabex.tools.bi_helper;

import android.util.Log;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class BiHelper {
    /**
     * Volatile so that a sender set on one thread is seen by sendBi on another.
     */
    private static volatile Sender biSender;
    private static final List<JSONObject> delayTasks = Collections.synchronizedList(new ArrayList<>());

    public static void sendBi(JSONObject data) {
        KGLog.d("[sdk-log]", "[BiHelper.sendBi] data: " + data);

        if (biSender == null) {
            // Null data is queued too; Sender.send drops it with a log when it is replayed.
            delayTasks.add(data);
            return;
        }

        biSender.send(data);
    }

    public static void setEventListener(BiEventListener listener) {
        biSender = new Sender(listener);
        checkAndExecDelayTask();
    }

    public static void setBiSender(String goName, String funcName) {
        biSender = new Sender(goName, funcName);
        checkAndExecDelayTask();
    }

    private static void checkAndExecDelayTask() {
        if (delayTasks.isEmpty()) {
            return;
        }
        // Replays are spaced 20 ms apart in queue order, e.g. three queued events post at 0, 20
        // and 40 ms.
        int delay = 0;
        for (JSONObject data : delayTasks) {
            try {
                ThreadUtil.runOnUI(() -> sendBi(data), delay);
                delay += 20;
            } catch (Throwable t) {
                Log.w("[sdk-log]", "[BiHelper.checkAndExecDelayTask] exec delay task fail", t);
            }
        }
        // Cleared only after all events are posted; each posted lambda holds its own reference to
        // its event, so clearing does not cancel it.
        delayTasks.clear();
    }

    private static final class Sender {
        private final BiEventListener mListener;
        private final String mGoName;
        private final String mFuncName;

        public Sender(BiEventListener listener) {
            mListener = listener;
            mGoName = null;
            mFuncName = null;
        }

        public Sender(String goName, String funcName) {
            mGoName = goName;
            mFuncName = funcName;
            mListener = null;
        }

        public void send(JSONObject data) {
            if (data == null) {
                Log.d("[sdk-log]", "BiHelper.Sender.send: data is null...");
                return;
            }

            if (mListener != null) {
                mListener.onSend(data);
            }

            if (mGoName != null && mFuncName != null) {
                KGUnityHelper.sendToUnity(mGoName, mFuncName, data.toString());
            }
        }
    }

    public interface BiEventListener {
        void onSend(JSONObject data);
    }
}

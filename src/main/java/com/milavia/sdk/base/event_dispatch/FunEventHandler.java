/*
 * Dispatches events to listeners on the Android main looper: callers build a FunEvent, set its tag
 * and data, and post it as a Message to one shared Handler, whose handleMessage picks the listener
 * set from the message's what value. Registration and unregistration are also posted to that
 * Handler, so both listener maps are read and written only on the main thread, and no set changes
 * while it is being iterated. A FunEvent can also carry a Callback that a receiver fires through
 * tryCallback, on a thread chosen by backToUIThread or backToWorkThread.
 */
package com.milavia.sdk.base.event_dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FunEventHandler {

    private static final String DEF_EVENT_TAG = "default";

    /**
     * Routes by what: UI_THREAD, sent by postByTag, goes to the listeners registered under the
     * event's tag, a null tag included; any other value, such as 0 from post, goes to every
     * untagged listener.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            FunEvent event = (FunEvent) msg.obj;

            if (msg.what == FunEvent.UI_THREAD) {
                String tag = event.tag();
                Set<FunEventListener> listeners = mByTagListeners.get(tag);

                if (listeners != null) {
                    for (FunEventListener funEventListener : listeners) {
                        if (funEventListener == null)
                            continue;

                        funEventListener.onFunEventReceive(event);
                    }
                }
            } else {
                for (FunEventListener funEventListener : mListeners.keySet()) {
                    if (funEventListener == null)
                        continue;

                    funEventListener.onFunEventReceive(event);
                }
            }
        }
    };

    /**
     * Used as a set of untagged listeners; the Void values are always null.
     */
    private final HashMap<FunEventListener, Void> mListeners = new HashMap<>();
    private final HashMap<String, Set<FunEventListener>> mByTagListeners = new HashMap<>();

    /**
     * Register listener for events posted without tag dispatch
     *
     * @param listener
     */
    @Deprecated
    public void register(FunEventListener listener) {
        if (listener == null) {
            return;
        }

        FunLog.d("[FunEventHandler|register] listener:{0}", listener);

        // Posting rather than adding directly keeps the map on the main thread. A listener
        // registered before an event is posted from the same thread is queued ahead of that event.
        mHandler.post(() -> mListeners.put(listener, null));
    }


    /**
     * Creates and stores an empty set the first time a tag is used. It is called only from a
     * posted runnable, so it runs on the main thread.
     */
    private Set<FunEventListener> getByTagListeners(String tag) {
        Set<FunEventListener> listeners = mByTagListeners.get(tag);

        if (listeners == null) {
            listeners = new HashSet<>();
            mByTagListeners.put(tag, listeners);
        }
        return listeners;
    }

    /**
     * Register listener by Tag
     *
     * @param tag
     * @param listener
     */
    public void register(String tag, FunEventListener listener) {
        if (listener == null) {
            return;
        }

        FunLog.d("[FunEventHandler|register] tag:{0} listener:{1}", tag, listener.getClass().getName());

        mHandler.post(() -> getByTagListeners(tag).add(listener));
    }

    /**
     * UnRegister listener registered without tag
     *
     * @param listener
     */
    @Deprecated
    public void unregister(FunEventListener listener) {
        if (listener == null)
            return;

        mHandler.post(() -> mListeners.remove(listener));
    }

    /**
     * Drops the tag's entry once its set is empty, so tags with no listeners leave nothing behind
     * in the map.
     */
    private void removeListener(String tag, FunEventListener listener) {
        Set<FunEventListener> listeners = mByTagListeners.get(tag);

        if (listeners == null)
            return;

        listeners.remove(listener);

        if (listeners.isEmpty()) {
            mByTagListeners.remove(tag);
        }
    }

    /**
     * UnRegister listener by Tag
     *
     * @param tag
     * @param listener
     */
    public void unregister(String tag, FunEventListener listener) {
        if (listener == null)
            return;

        mHandler.post(() -> removeListener(tag, listener));
    }

    /**
     * Build a event
     *
     * @return {@link FunEvent}
     */
    public FunEvent buildEvent() {
        return new FunEvent(mHandler);
    }


    public interface FunEventListener {
        void onFunEventReceive(FunEvent event);
    }

    public interface Callback {
        void onCallback(FunEventData data);
    }

    /**
     * Mutable event built through chained setters. The event is itself the Message payload, so
     * after posting, its fields are read on the main thread.
     */
    public static class FunEvent {

        private final static int UI_THREAD = 1;
        private final static int WORK_THREAD = 2;

        private final Handler mHandler;

        /**
         * Zero means unset; post and postByTag accept an event only if it has a tag or a non-zero
         * id.
         */
        private int mId;
        private String mTag;
        private FunEventData mData;
        private Callback mCallback;

        /**
         * Stays 0 until backToUIThread or backToWorkThread is called, and 0 makes tryCallback call
         * back on the calling thread.
         */
        private int mBackThread;

        private FunEvent(Handler hander) {
            mHandler = hander;
        }

        @Deprecated
        public FunEvent setId(int id) {
            mId = id;
            return this;
        }

        @Deprecated
        public int id() {
            return mId;
        }

        public FunEvent setTag(String tag) {
            mTag = tag;
            return this;
        }

        public String tag() {
            return mTag;
        }

        public FunEvent put(String key, Object value) {
            if (mData == null)
                mData = new FunEventData();

            mData.put(key, value);
            return this;
        }

        public FunEvent putAll(Map<String, Object> map) {
            if(mData == null)
                mData = new FunEventData();

            mData.putAll(map);
            return this;
        }

        public FunEventData data() {
            // Created lazily so receivers never get null; getVal does the same and returns null
            // for a missing key.
            if (mData == null) {
                mData = new FunEventData();
            }
            return mData;
        }

        @SuppressWarnings("unchecked")
        public <V> V getVal(String key) {
            if (mData == null)
                mData = new FunEventData();

            return (V) mData.get(key);
        }

        public FunEvent setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Back to ui thread
         *
         * @return
         */
        public FunEvent backToUIThread() {
            mBackThread = UI_THREAD;
            return this;
        }

        /**
         * Back to work thread
         *
         * @return
         */
        public FunEvent backToWorkThread() {
            mBackThread = WORK_THREAD;
            return this;
        }

        /**
         * @param data
         */
        public void tryCallback(FunEventData data) {
            // Does nothing when no callback is set. UI_THREAD hands the call to ThreadUtil.runOnUI
            // and WORK_THREAD to ThreadUtil.exec; otherwise it runs synchronously on the thread
            // calling tryCallback.
            if (mCallback == null) {
                return;
            }

            switch (mBackThread) {
                case UI_THREAD:
                    ThreadUtil.runOnUI(() -> mCallback.onCallback(data));
                    break;
                case WORK_THREAD:
                    ThreadUtil.exec(() -> mCallback.onCallback(data));
                    break;
                default:
                    mCallback.onCallback(data);
                    break;
            }
        }

        /**
         * Post this event to the listeners registered without tag
         */
        @Deprecated
        public void post() {
            if (mTag == null && mId == 0)
                throw new IllegalArgumentException("[FunEventHandler|FunEvent] Please set tag or id");

            // A what of 0 selects the untagged-listener branch of handleMessage.
            Message.obtain(mHandler, 0, this).sendToTarget();
        }

        /**
         * Post this event by {@link FunEvent#mTag}
         */
        public void postByTag() {
            postByTag(0);
        }

        /**
         * Post this event by {@link FunEvent#mTag}
         */
        public void postByTag(long delayMillis) {
            // Example: setId(5) with no tag passes this check, and the event is then dispatched to
            // the listeners registered under a null tag.
            if (mTag == null && mId == 0)
                throw new IllegalArgumentException("[FunEventHandler|FunEvent] Please set tag or id");

            // The delay counts from now on the main looper. Even with 0, the message waits behind
            // work already queued, so listeners are never called synchronously from here.
            mHandler.sendMessageDelayed(Message.obtain(mHandler, UI_THREAD, this), delayMillis);
        }
    }
}

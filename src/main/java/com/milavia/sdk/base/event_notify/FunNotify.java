package com.milavia.sdk.base.event_notify;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide listener list; listeners stay until deleted and are called in the order they were
 * added.
 */
public class FunNotify {
    public static List<Listener> sListeners = null;

    public static void add(Listener listener){
        // Double-checked lazy creation; add and remove on the list itself are not synchronized.
        if(sListeners == null){
            synchronized (FunNotify.class){
                if(sListeners == null){
                    sListeners = new ArrayList<>();
                }
            }
        }

        sListeners.add(listener);
    }

    public static void delete(Listener listener){
        if(sListeners == null)
            return;

        sListeners.remove(listener);
    }

    public static void SendEvent(String eventName, Map<String, Object> data){
        if(sListeners == null || sListeners.isEmpty())
            return;

        // Runs on the sender's thread over a snapshot, so a listener may add or delete during this
        // loop; the change applies from the next event.
        for (Listener listener : new ArrayList<>(sListeners)) {
            if(listener == null)
                continue;

            listener.onTrigger(eventName, data);
        }
    }

    public interface Listener{
        void onTrigger(String eventName, Map<String, Object> data);
    }
}

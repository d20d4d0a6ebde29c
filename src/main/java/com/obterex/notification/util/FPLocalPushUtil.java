/*
 * Builds the broadcast intents that carry a notification to the LocalPushNotify receiver, and
 * keeps two persisted values in a private SharedPreferences file: a rising notification id and a
 * set of ids marked for removal. The preferences are opened lazily by getSharedPreferences, which
 * also loads both values into static fields, so every method that touches the id or the set calls
 * it first. Writes go through apply, which falls back to commit when apply cannot be called.
 */
package com.obterex.notification.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.obterex.notification.LocalPushNotify;
import com.obterex.notification.bean.LocalNotification;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;

public class FPLocalPushUtil {

    private static final String PREF_NAME = "fp_local_push";
    private static final String NOTIFICATION_ID = "id";
    private static final String NOTIFICATION_REMOVE_ID = "remove_id";
    private static int notificationId = 1;
    private static SharedPreferences preferences;
    private static boolean useApply = true;
    /**
     * Ordered, thread-safe set loaded from a JSON array string; null until getSharedPreferences
     * first runs.
     */
    private static Set<Integer> removeId;

    public static PendingIntent getPendingIntent(LocalNotification info, Context context, int notifyId) {
        Intent intent = getBaseIntent(context, notifyId);
        intent.putExtra("package", context.getApplicationInfo().packageName);
        intent.putExtra("name", info.name);
        intent.putExtra("title", info.title);
        intent.putExtra("message", info.message);
        intent.putExtra("data", info.data);
        intent.putExtra("soundName", info.soundName);
        intent.putExtra("notificationId", notifyId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code and intent identity, so rescheduling an id overwrites its content instead
        // of adding a second one.
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Matches the same PendingIntent as getPendingIntent for a given id, because extras take no
     * part in PendingIntent matching.
     */
    public static PendingIntent getBasePendingIntent(Context context, int notifyId) {
        return PendingIntent.getBroadcast(context, notifyId, getBaseIntent(context, notifyId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Intent getBaseIntent(Context context, int notifyId) {
        Intent intent = new Intent("com.obterex.local.notification.action");
        intent.setPackage(context.getPackageName());
        ComponentName cn = new ComponentName(context.getApplicationInfo().packageName, LocalPushNotify.class.getName()); //指定广播接收器在哪个包//
        intent.setComponent(cn);
        // From API 29 the identifier makes intents for different ids distinct under
        // Intent.filterEquals, on top of the per-id request code.
        if (Build.VERSION.SDK_INT >= 29) {
            intent.setIdentifier(notifyId + "");
        }
        return intent;
    }

    public static int getNotificationId() {
        SharedPreferences sp = getSharedPreferences();
        // Incremented before saving, so with nothing stored the first id returned is 2 (default 1,
        // then 1 + 1).
        notificationId++;
        apply(sp.edit().putInt(NOTIFICATION_ID, notificationId));
        return notificationId;
    }

    public static boolean isNeedRemove(int id) {
        SharedPreferences sp = getSharedPreferences();
        // Removing and testing in one step means each marked id is reported true once and then
        // dropped from the saved set.
        if (removeId.remove(id)) {
            saveRemoveId(sp, removeId);
            return true;
        }
        return false;
    }

    public synchronized static void saveRemoveId(int id) {
        SharedPreferences sp = getSharedPreferences();
        if (removeId.contains(id)) {
            return;
        }
        removeId.add(id);
        saveRemoveId(sp, removeId);
    }

    public static void clearNotificationId() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        apply(editor.putString(NOTIFICATION_REMOVE_ID, ""));
        apply(editor.putInt(NOTIFICATION_ID, 0));
        notificationId = 1;
        removeId.clear();
    }

    private static void saveRemoveId(SharedPreferences sp, Set<Integer> hash) {
        // Caps the stored list: the set iterates in ascending order, so with 51 ids the 25
        // smallest are dropped and 26 are saved, while the in-memory set keeps all of them.
        JSONArray array = checkLarge(hash, 50);
        apply(sp.edit().putString(NOTIFICATION_REMOVE_ID, array.toString()));
    }

    private static synchronized SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            preferences = KGTools.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            notificationId = preferences.getInt(NOTIFICATION_ID, notificationId);
            removeId = toHash(JsonUtil.buildJSONArray(preferences.getString(NOTIFICATION_REMOVE_ID, "")));
        }
        return preferences;
    }

    private static void apply(SharedPreferences.Editor edit) {
        try {
            if (useApply) {
                edit.apply();
            } else {
                edit.commit();
            }
        } catch (NoSuchMethodError err) {
            useApply = false;
            edit.commit();
        }
    }

    private static Set<Integer> toHash(JSONArray array) {
        Set<Integer> hash = new ConcurrentSkipListSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                hash.add(array.optInt(i));
            }
        }
        return hash;
    }

    private static JSONArray checkLarge(Set<Integer> hash, int maxSize) {
        JSONArray array = new JSONArray(hash);
        int len = array.length();
        if (len > maxSize) {
            for (int i = 0; i < maxSize / 2; i++) {
                array.remove(0);
            }
        }
        return array;
    }
}

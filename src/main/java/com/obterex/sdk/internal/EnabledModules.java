/*
 * Holds the enabled SDK modules keyed by name and broadcasts each lifecycle, user and payment
 * event to every registered module. Each method walks entrySet and calls the BaseModule method of
 * the same name with its arguments unchanged. Map order, not registration order, decides the
 * sequence of calls. The iterators are weakly consistent, so a module added or removed during a
 * broadcast may or may not receive that event, and no ConcurrentModificationException is thrown.
 * Nothing catches exceptions here, so a module that throws stops the loop and the modules after it
 * miss the event.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callers register modules through put(name, module); ConcurrentHashMap rejects null keys and
 * values, so every module reached in these loops is non-null.
 */
public class EnabledModules extends ConcurrentHashMap<String, BaseModule> {
    public EnabledModules() {
    }

    /**
     * The uid is forwarded exactly as given, null included; nothing here checks it.
     */
    public void onNewUser(String uid) {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onNewUser(uid);
        }

    }

    public void onUserLogin(String uid) {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onUserLogin(uid);
        }

    }

    /**
     * Takes no argument, so every module learns of the logout but not which user logged out.
     */
    public void onUserLogout() {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onUserLogout();
        }

    }

    /**
     * Every module receives the same extras map reference in turn, so a module that changes it
     * alters what later modules see.
     */
    public void onUserInfoUpdate(Map<String, String> extras) {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onUserInfoUpdate(extras);
        }

    }

    /**
     * Same broadcast as the Map overload, but with a JSONObject; the one instance is shared by all
     * modules in turn.
     */
    public void onUserInfoUpdate(JSONObject info) {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onUserInfoUpdate(info);
        }

    }

    /**
     * All four values reach each module unchanged; nothing here deduplicates, so a repeated
     * transactionId is broadcast again.
     */
    public void onPayment(String transactionId, String productId, String currency, JSONObject extras) {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onPayment(transactionId, productId, currency, extras);
        }

    }

    /**
     * Lifecycle calls are forwarded one-for-one without tracking state, so the caller must invoke
     * them in activity order.
     */
    public void onStart() {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onStart();
        }

    }

    public void onResume() {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onResume();
        }

    }

    public void onPause() {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onPause();
        }

    }

    public void onStop() {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onStop();
        }

    }

    public void onDestroy() {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onDestroy();
        }

    }

    /**
     * Codes are not filtered; every module sees every result and must ignore requestCodes it did
     * not issue.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * The context and intent are passed on to each module as received.
     */
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Iterator<Map.Entry<String, BaseModule>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, BaseModule> entry = iterator.next();
            BaseModule module = entry.getValue();
            module.onInstallReferrerReceiver(context, intent);
        }

    }
}

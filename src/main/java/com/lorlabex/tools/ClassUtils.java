/*
 * Creates an instance by class name through its no-arg constructor and returns null on any
 * failure; T is cast unchecked.
 */
package com.lorlabex.tools;

import android.util.Log;

public final class ClassUtils {

    public static <T> T newInstance(String className) {
        T instance = null;
        try {
            instance = (T) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w("[sdk-log]", "ClassUtils.newInstance -> create instance failed, class:" + className, e);
        }
        return instance;
    }
}

/*
 * Tells which of two OAID library variants is on the classpath by trying to load one class from
 * each by name.
 */
package com.obterex.device.fingerprint;

public class FPCheckClass {

    public static boolean isLaterOaidExist() {
        return isClassExist("com.bun.miitmdid.core.CertChecker");
    }

    public static boolean isSoonerOaidExist() {
        return isClassExist("com.bun.miitmdid.interfaces.IIdentifierListener");
    }

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (NoClassDefFoundError | Exception e) {
            return false;
        }
    }
}

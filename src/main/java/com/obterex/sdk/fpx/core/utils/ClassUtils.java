/*
 * Creates objects by class name through reflection and calls named methods on them. Each loader
 * runs the same steps: reject an empty name, load the class with Class.forName, find a public
 * no-argument getInstance, invoke it and cast the result. Each logs and returns null at the first
 * handled failure. The three loaders differ only in the cast type. checkClass tests assignability
 * by name, and invoke calls a one-Map-argument method, reporting failures through
 * BaseWrapperManager's wrapperCallback instead of throwing.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {
    /**
     * 动态调用getInstance方法返回具体实例化对象
     */
    public static BaseCoreWrapper classLoading(String className) {
        // Returns the object produced by the class's getInstance, cast to BaseCoreWrapper. It
        // returns null when the name is empty, the class or method is missing, or the call fails.
        // A result of another type throws ClassCastException to the caller, because that exception
        // is not caught.
        FunLog.d("classLoading start");
        FunLog.d(className);
        if (TextUtils.isEmpty(className)) {
            FunLog.d("className is empty, failed");
            return null;
        }

        Class mClass;

        try {
            // Class.forName also runs the class's static initializers if the class has not been
            // initialized yet.
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            FunLog.w(className + " ClassNotFoundException, failed");
            return null;
        }

        Method mMethod;

        try {
            // getMethod only finds public methods, including inherited ones, so a private or
            // protected getInstance counts as missing.
            mMethod = mClass.getMethod("getInstance");
            FunLog.d("classLoading success");
        } catch (NoSuchMethodException e) {
            FunLog.w(className + " getInstance NoSuchMethodException, failed");
            FunLog.d(Log.getStackTraceString(e));
            return null;
        }

        BaseCoreWrapper ret = null;

        try {
            // The Class object is passed as the receiver, which reflection ignores for a static
            // method. A non-static getInstance fails with IllegalArgumentException instead, which
            // is logged and leaves ret null.
            ret = (BaseCoreWrapper) mMethod.invoke(mClass);
        } catch (IllegalAccessException e) {
            FunLog.w(className + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (IllegalArgumentException e) {
            FunLog.w(className + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever getInstance itself threw; its stack trace
            // is logged at verbose level only.
            FunLog.w(className + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(e));
        }
        FunLog.d("classLoading end");
        return ret;
    }

    /**
     * 动态调用getInstance方法返回具体实例化对象
     */
    public static BaseCoreWrapper classLoadingPrivacy(String className) {
        // Same steps as classLoading, but the result must be a PrivacyBaseWrapper. It is returned
        // through the BaseCoreWrapper type, so callers that need privacy-specific members must
        // cast it again.
        FunLog.d("classLoading start");
        FunLog.d(className);
        if (TextUtils.isEmpty(className)) {
            FunLog.d("className is empty, failed");
            return null;
        }

        Class mClass;

        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            FunLog.w(className + " ClassNotFoundException, failed");
            return null;
        }

        Method mMethod;

        try {
            mMethod = mClass.getMethod("getInstance");
            FunLog.d("classLoading success");
        } catch (NoSuchMethodException e) {
            FunLog.w(className + " getInstance NoSuchMethodException, failed");
            FunLog.d(Log.getStackTraceString(e));
            return null;
        }

        PrivacyBaseWrapper ret = null;

        try {
            // A getInstance returning any other type raises ClassCastException here, and none of
            // the catches below handle it.
            ret = (PrivacyBaseWrapper) mMethod.invoke(mClass);
        } catch (IllegalAccessException e) {
            FunLog.w(className + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (IllegalArgumentException e) {
            FunLog.w(className + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            FunLog.w(className + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(e));
        }
        FunLog.d("classLoading end");
        return ret;
    }


    /**
     * 动态调用getInstance方法返回具体实例化对象
     */
    public static PermissionBaseWrapper classLoadingPermission(String className) {
        // Same steps again, returning the instance typed as PermissionBaseWrapper so callers can
        // use it without a cast; null on any handled failure.
        FunLog.d("classLoading start");
        FunLog.d(className);
        if (TextUtils.isEmpty(className)) {
            FunLog.d("className is empty, failed");
            return null;
        }

        Class mClass;

        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            FunLog.w(className + " ClassNotFoundException, failed");
            return null;
        }

        Method mMethod;

        try {
            mMethod = mClass.getMethod("getInstance");
            FunLog.d("classLoading success");
        } catch (NoSuchMethodException e) {
            FunLog.w(className + " getInstance NoSuchMethodException, failed");
            FunLog.d(Log.getStackTraceString(e));
            return null;
        }

        PermissionBaseWrapper ret = null;

        try {
            ret = (PermissionBaseWrapper) mMethod.invoke(mClass);
        } catch (IllegalAccessException e) {
            FunLog.w(className + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (IllegalArgumentException e) {
            FunLog.w(className + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            FunLog.w(className + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(e));
        }
        FunLog.d("classLoading end");
        return ret;
    }




    /***
     * 判断类之间是否有继承关系
     */
    public static boolean checkClass(String className, Class clazz) {
        // True when className names clazz itself or a subclass or implementation of it; a name
        // that cannot be loaded gives false. A null className makes Class.forName throw
        // NullPointerException, which is not caught here.
        try {
            Class mClass = Class.forName(className);
            return clazz.isAssignableFrom(mClass);
        } catch (ClassNotFoundException e) {
            FunLog.w(className + " ClassNotFoundException, Failed to checkClass, ignored");
        }
        return false;
    }


    /***
     * 调用getInstance方法获取实例
     */
    public static <T> T getInstance(String classPath, Class<T> clazz) {
        // Generic form of the loaders above. Because of erasure the (T) cast is unchecked, so a
        // getInstance result of the wrong type passes here and only fails where the caller uses it
        // as T.
        FunLog.d("getInstance start: " + classPath + ", " + clazz);
        if (TextUtils.isEmpty(classPath)) {
            FunLog.w(classPath + " className is empty, failed");
            return null;
        }

        Class mClass;

        try {
            mClass = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            FunLog.w(classPath + " ClassNotFoundException, failed");
            return null;
        }

        Method mMethod;

        try {
            mMethod = mClass.getMethod("getInstance");
        } catch (NoSuchMethodException e) {
            FunLog.w(classPath + " getInstance NoSuchMethodException, failed");
            FunLog.v(Log.getStackTraceString(e));
            return null;
        }

        T ret = null;

        try {
            Object instance = mMethod.invoke(mClass);
            ret = (T) instance;
            FunLog.d("getInstance success");
        } catch (IllegalAccessException e) {
            FunLog.w(classPath + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (IllegalArgumentException e) {
            FunLog.w(classPath + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            FunLog.w(classPath + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * 调用函数
     */
    public static Object invoke(Object clz, String moduleName, String funcNmae, Map<String, Object> map) {
        // Calls the public method funcNmae(Map) on clz's runtime class with map as its only
        // argument and returns the result, which is null for a void method. Every failure is
        // logged, reported to BaseWrapperManager with moduleName and funcNmae, and ends in a null
        // return.
        FunLog.d("invoke moduleName: " + moduleName + "  funcName:" + funcNmae);
        // Code -1003 marks a missing target object; every lookup or call failure below uses -1002
        // with its own message.
        if (clz == null) {
            FunLog.w("clz is null, invoke failed");
            BaseWrapperManager.getInstance().wrapperCallback(moduleName, funcNmae, -1003, "clz is null, invoke failed", null);
            return null;
        }
        try {
            // The parameter must be declared exactly as Map. A method taking HashMap or Object is
            // not matched and lands in NoSuchMethodException.
            Method mMethod = clz.getClass().getMethod(funcNmae, Map.class);
            FunLog.d("invoke success");
            return mMethod.invoke(clz, map);
        } catch (NoSuchMethodException e) {
            FunLog.w(funcNmae + " NoSuchMethodException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(e));
            BaseWrapperManager.getInstance().wrapperCallback(moduleName, funcNmae, -1002, "no such funcName, please check funcName is error", null);
        } catch (IllegalAccessException e) {
            FunLog.w(funcNmae + " IllegalAccessException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(e));
            BaseWrapperManager.getInstance().wrapperCallback(moduleName, funcNmae, -1002, "IllegalAccessException, Failed to invoke", null);
        } catch (IllegalArgumentException e) {
            FunLog.w(funcNmae + " IllegalArgumentException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(e));
            BaseWrapperManager.getInstance().wrapperCallback(moduleName, funcNmae, -1002, "IllegalArgumentException, Failed to invoke", null);
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the called method arrive here wrapped, instead of
            // propagating to the caller.
            FunLog.w(funcNmae + " InvocationTargetException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(e));
            BaseWrapperManager.getInstance().wrapperCallback(moduleName, funcNmae, -1002, "InvocationTargetException, Failed to invoke", null);
        } catch (Exception e) {
            // Catches anything else, such as the NullPointerException getMethod throws for a null
            // funcNmae, and reports it the same way instead of letting it propagate.
            FunLog.w(funcNmae + " Exception, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(e));
            BaseWrapperManager.getInstance().wrapperCallback(moduleName, funcNmae, -1002, "Exception, Failed to invoke", null);
        }
        return null;
    }

}

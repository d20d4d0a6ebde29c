/*
 * Reflection helpers that load a class by name to create an instance, call a public static method
 * or read a public static field, logging a warning and returning null on failure.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class FunReflect {
    private FunReflect() {
    }

    /**
     * 反射创建一个实例
     */
    public static <T> T newInstance(String className) {
        T instance = null;
        try {
            Class<?> clazz = Class.forName(className);
            // Needs an accessible no-argument constructor. Only Exception is caught here, so
            // Errors such as a failing static initializer still propagate; the unchecked cast
            // fails only where the caller assigns the result.
            instance = (T) clazz.newInstance();
        } catch (Exception e) {
            FunLog.w("[FunReflect|newInstance] create instance failed class:{0}", className, e);
        }
        return instance;
    }

    /**
     * 反射调用无参静态方法
     * @return 返回结果
     */
    public static <T> T callStatic(String className, String methodName) {
        try {
            Class<?> clazz = Class.forName(className);
            // getMethod finds public methods only, inherited ones included; invoke with a null
            // target works only for static methods.
            Method method = clazz.getMethod(methodName);
            return (T) method.invoke(null);
        } catch (Throwable t) {
            FunLog.w("[FunReflect|callStatic] failed: {0}#{1}", className, methodName);
            return null;
        }
    }

    /**
     * 反射读取静态字段对象
     */
    public static <T> T callStaticField(String className, String fileName) {
        try {
            Class<?> clazz = Class.forName(className);
            // getField sees only public fields; get(null) requires the field to be static.
            Field field = clazz.getField(fileName);

            return (T) field.get(null);
        } catch (Throwable t) {
            FunLog.w("[FunReflect|callStaticField] failed: {0}#{1}", className, fileName, t);
            return null;
        }
    }

    /**
     * 反射调用静态方法
     * @return 返回结果
     */
    public static Object callStatic(String className, String methodName, Class<?>[] parameterTypes, Object[] parameterValues) {
        try {
            Class<?> clazz = Class.forName(className);
            // parameterTypes must match the declared types exactly, using int.class rather than
            // Integer.class for primitives; parameterValues are passed in the same order.
            Method method = clazz.getMethod(methodName, parameterTypes);
            return method.invoke(null, parameterValues);
        } catch (Throwable t) {
            FunLog.w("[FPReflect|callStatic] failed: {0}#{1}", className, methodName);
            return null;
        }
    }

}

package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ReflectionUtils 类提供了一系列反射相关的工具方法，用于处理 Java 中的类、方法和构造函数的反射操作。
 * 这个类的设计目的是在运行时检查和操作类的行为，使得能够动态地调用类的方法、创建对象等。
 */
public final class ReflectionUtils {

    public static Class forName(String path) throws ClassNotFoundException {
        return Class.forName(path);
    }

    /**
     * Turns ClassNotFoundException into null after printing it.
     */
    private static Class inspectName(String path) {
        try {
            return forName(path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查指定路径的类是否存在。
     *
     * @param path 类的路径。
     * @return 如果类存在，则返回 true；否则返回 false。
     */
    public static boolean classExists(String path) {
        Class clazz = inspectName(path);
        return (clazz != null);
    }

    /**
     * 检查指定路径类中是否存在指定名称的方法。
     *
     * @param path 类的路径。
     * @param name 方法的名称。
     * @return 如果方法存在，则返回 true；否则返回 false。
     */
    public static boolean methodExists(String path, String name) {
        // Only a public method named name with no parameters is found, since getMethod is called
        // without parameter types; overloads taking arguments report false.
        boolean exists = false;

        try {
            Class clazz = forName(path);
            Method method = clazz.getMethod(name);
            exists = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exists;
    }

    /**
     * 创建指定类的实例。
     *
     * @param path           类的路径。
     * @param argumentTypes  构造函数参数的类型列表。
     * @param arguments      构造函数的参数。
     * @return 创建的实例。
     * @throws ClassNotFoundException     如果类未找到。
     * @throws NoSuchMethodException      如果未找到匹配的构造函数。
     * @throws InstantiationException     如果无法实例化对象。
     * @throws IllegalAccessException     如果无法访问构造函数。
     * @throws InvocationTargetException  如果构造函数抛出异常。
     */
    public static Object createInstance(String path, Class[] argumentTypes, Object... arguments) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return createInstance(forName(path), argumentTypes, arguments);
    }

    /**
     * getConstructor finds only public constructors whose parameter types match argumentTypes
     * exactly.
     */
    private static Object createInstance(Class clazz, Class[] argumentTypes, Object... arguments) throws NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        return clazz.getConstructor(argumentTypes).newInstance(arguments);
    }

    /**
     * 创建指定类的默认实例。
     *
     * @param path 类的路径。
     * @return 创建的默认实例。
     * @throws ClassNotFoundException      如果类未找到。
     * @throws InstantiationException      如果无法实例化对象。
     * @throws IllegalAccessException      如果无法访问构造函数。
     */
    public static Object createDefaultInstance(String path) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return createDefaultInstance(forName(path));
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor, and it rethrows checked
     * exceptions from that constructor unwrapped.
     */
    public static Object createDefaultInstance(Class clazz) throws InstantiationException, IllegalAccessException {
        return clazz.newInstance();
    }

    /**
     * 调用指定路径类的静态方法。
     *
     * @param path           类的路径。
     * @param methodName     方法的名称。
     * @param argumentTypes  方法参数的类型列表。
     * @param arguments      方法的参数。
     * @return 方法的返回值。
     * @throws ClassNotFoundException      如果类未找到。
     * @throws NoSuchMethodException       如果未找到匹配的方法。
     * @throws IllegalAccessException      如果无法访问方法。
     * @throws InvocationTargetException   如果方法抛出异常。
     */
    public static Object invokeStaticMethod(String path, String methodName, Class[] argumentTypes, Object... arguments) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class clazz = Class.forName(path);
        // A null target means the method must be static; an instance method makes Method.invoke
        // throw NullPointerException.
        return invokeMethod(clazz, methodName, null, argumentTypes, arguments);
    }

    /**
     * 调用指定路径类的实例方法。
     *
     * @param path           类的路径。
     * @param methodName     方法的名称。
     * @param argumentTypes  方法参数的类型列表。
     * @param arguments      方法的参数。
     * @return 方法的返回值。
     * @throws ClassNotFoundException      如果类未找到。
     * @throws NoSuchMethodException       如果未找到匹配的方法。
     * @throws InstantiationException      如果无法实例化对象。
     * @throws IllegalAccessException      如果无法访问方法。
     * @throws InvocationTargetException   如果方法抛出异常。
     */
    public static Object invokeInstanceMethod(String path, String methodName, Class[] argumentTypes, Object... arguments) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        Class clazz = Class.forName(path);
        // Each call builds a new instance through the no-argument constructor, so no state carries
        // over between calls.
        return invokeMethod(clazz, methodName, createDefaultInstance(path), argumentTypes, arguments);
    }

    /**
     * 调用指定对象的实例方法。
     *
     * @param object         实例对象。
     * @param methodName     方法的名称。
     * @param argumentTypes  方法参数的类型列表。
     * @param arguments      方法的参数。
     * @return 方法的返回值。
     * @throws NoSuchMethodException       如果未找到匹配的方法。
     * @throws IllegalAccessException      如果无法访问方法。
     * @throws InvocationTargetException   如果方法抛出异常。
     */
    public static Object invokeInstanceMethod(Object object, String methodName, Class[] argumentTypes, Object... arguments) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class clazz = object.getClass();
        return invokeMethod(clazz, methodName, object, argumentTypes, arguments);
    }

    /**
     * getMethod sees only public methods, inherited ones included; the types must match exactly,
     * with primitives given as e.g. int.class.
     */
    private static Object invokeMethod(Class clazz, String methodName, Object object, Class[] argumentTypes, Object... arguments) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = clazz.getMethod(methodName, argumentTypes);

        return method.invoke(object, arguments);
    }
}

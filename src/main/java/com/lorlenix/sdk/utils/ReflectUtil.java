/*
 * Calls static methods looked up by name at run time, so code can reach classes that may not be on
 * the classpath.
 */
package com.lorlenix.sdk.utils;

public class ReflectUtil {
    /**
     * Calls a public static method by class and method name; returns defaultValue when the class or
     * method is absent or the call throws.
     */
    public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object[] args, Object defaultValue) {
        try {
            // Any failure, including a wrong parameter signature, is logged before defaultValue is
            // returned.
            return Class.forName(className).getMethod(methodName, types).invoke(null, args);
        } catch (Exception e) {
            LogUtil.logError("invokeStatic " + className + "." + methodName + ": " + e);
            return defaultValue;
        }
    }
}

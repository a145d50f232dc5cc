package unnamed;

import java.lang.reflect.Method;

/**
 * Calls a method by name that may be missing on older platform versions.
 */
public final class ReflectUtil {
    private ReflectUtil() {
    }

    /**
     * Calls owner's method name(paramTypes) on target; the result has returnType. A missing or
     * failing method is logged and gives null.
     */
    public static <T> T invoke(Class<T> returnType, Class<?> owner, String name, Class<?>[] paramTypes,
            Object target, Object[] args) {
        try {
            Method method = owner.getMethod(name, paramTypes);
            Object result = method.invoke(target, args);
            return returnType.isPrimitive() ? (T) result : returnType.cast(result);
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    public static <T> T invokeMethod(Class<T> returnType, Class<?> owner, String name,
            Class<?>[] paramTypes, Object target, Object[] args) {
        return invoke(returnType, owner, name, paramTypes, target, args);
    }
}

/*
 * Lazily creates one instance per service class through its no-argument constructor and returns
 * that same instance on every later call. The method is synchronized, so two concurrent first
 * calls cannot build two instances.
 */
package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个服务类只有一个实例，首次取用时创建。
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class with no usable no-argument constructor, or one whose constructor throws,
                // surfaces here as an unchecked IllegalStateException.
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }
}

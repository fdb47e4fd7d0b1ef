/*
 * Keeps one instance per ApplicationContextual subclass, keyed by class name. Each instance is
 * built on first request through a public constructor that takes the Application.
 */
package me.belrora.yoc.app.model;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import me.belrora.yoc.support.util.AppLog;

public class ApplicationContextualRegistry {
    private static Map<String, ApplicationContextual> contextuals = new HashMap<>();

    /**
     * Synchronized so concurrent first calls build only one instance. If construction fails, the
     * error is logged, nothing is stored and null is returned, so a later call tries again.
     */
    protected static synchronized  <T extends ApplicationContextual> T getOrCreate(Class<T> clazz) {
        if (contextuals.get(clazz.getName()) == null) {
            try {
                contextuals.put(clazz.getName(),
                        clazz.getConstructor(Application.class).newInstance(Application.getInstance()));
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                AppLog.error("ApplicationContextuals", e.getMessage(), e);
            }
        }
        return (T) contextuals.get(clazz.getName());
    }
}

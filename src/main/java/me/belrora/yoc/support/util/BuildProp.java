/*
 * Reads build.prop from the Android system root directory into a Properties table and offers
 * read-only lookups over it. Each getInstance call creates a new object and reads the file again,
 * and any I/O failure reaches the caller as IOException.
 */
package me.belrora.yoc.support.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BuildProp {
    final private Properties properties;

    private BuildProp() throws IOException {
        properties = new Properties();
        properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
    }

    public boolean hasKey(Object key) {
        return properties.containsKey(key);
    }

    public boolean hasValue(Object val) {
        return properties.containsValue(val);
    }

    /**
     * Entry, key and value views are backed by the loaded table, so removing through them changes
     * later lookups.
     */
    public Set<Map.Entry<Object, Object>> getEntries() {
        return properties.entrySet();
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getPropertyOrDefault(String key, String def) {
        // Returns def only when the key is absent.
        return properties.getProperty(key, def);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Enumeration<Object> getKeyEnumeration() {
        return properties.keys();
    }

    public Set<Object> getKeySet() {
        return properties.keySet();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> getValues() {
        return properties.values();
    }

    /**
     * No caching: every call parses the file anew.
     */
    public static BuildProp getInstance() throws IOException {
        return new BuildProp();
    }

}

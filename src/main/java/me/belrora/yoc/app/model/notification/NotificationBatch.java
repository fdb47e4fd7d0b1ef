/*
 * Plain data holder: a list of entries, each with a key, a value and a count, exposed as public
 * fields and matching getters and setters, with no logic between them.
 */
package me.belrora.yoc.app.model.notification;

import java.util.List;

public class NotificationBatch {
    /**
     * Null until setEntries is called or the field is assigned.
     */
    public List<NotificationEntry> entries;

    public List<NotificationEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<NotificationEntry> entries) {
        this.entries = entries;
    }

    /**
     * A fresh entry has null key and value and a count of 0.
     */
    public static class NotificationEntry {
        public String key;
        public String value;
        public int count;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}

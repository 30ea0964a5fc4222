/*
 * Reads and writes per-app configuration, as plain strings or as objects, under keys that getKey
 * builds from the app id and key name.
 */
package com.spring.boxes.dollar.support.mutual;

/**
 * Per-app configuration values in Redis.
 */
public interface ConfigureOperations {

    void setStringValue(long appId, String key, String value);

    String getStringValue(long appId, String key);

    void setValue(long appId, String key, Object value);

    Object getValue(long appId, String key);

    <T> T getValue(long appId, String key, Class<T> clazz);

    // The reader builds keys as "_k:<appId>:<key>" too; writes in any other layout are never read.
    default String getKey(long appId, String key) {
        // For example, app 7 and key "greeting" give "_k:7:greeting".
        return String.format("_k:%s:%s", appId, key);
    }
}

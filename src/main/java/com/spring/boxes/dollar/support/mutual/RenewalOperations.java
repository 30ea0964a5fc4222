/*
 * Finds keys that match a pattern and extends a key's time to live.
 */
package com.spring.boxes.dollar.support.mutual;

import java.util.Set;

/**
 * Finding keys by pattern and keeping their time to live.
 */
public interface RenewalOperations {

    Set<String> scanKeys(String pattern);

    Boolean ttlRenewal(String key, long ttlSeconds);
}

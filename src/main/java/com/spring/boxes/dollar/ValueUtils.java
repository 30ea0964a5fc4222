/*
 * Maps a null boxed number to zero, and any other value to its primitive.
 */
package com.spring.boxes.dollar;

/**
 * Unboxes Redis replies, where a missing reply is null and counts as 0.
 */
public class ValueUtils {

    public static long val(Long value) {
        return value == null ? 0L : value;
    }

    public static double val(Double value) {
        return value == null ? 0D : value;
    }
}

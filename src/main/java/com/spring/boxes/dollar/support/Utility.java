/*
 * Static string helper that lowercases a value, null-safe through commons-lang3's lowerCase.
 */
package com.spring.boxes.dollar.support;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Utility {

    // Locale.ROOT keeps keys such as "ios" the same on every default locale.
    public static String toLowerCase(String value) {
        return StringUtils.lowerCase(value, Locale.ROOT);
    }
}

package com.spring.boxes.dollar;

/**
 * The project's string helpers; the null-safe trim and blank checks come from commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}

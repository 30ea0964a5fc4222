/*
 * Holds the StringRedisTemplate given to its Lombok constructor in a final field.
 */
package com.spring.boxes.dollar.support.rule.key;

import lombok.AllArgsConstructor;

import org.springframework.data.redis.core.StringRedisTemplate;

@AllArgsConstructor
public class FrequencyTemplate {
    private final StringRedisTemplate stringRedisTemplate;
}

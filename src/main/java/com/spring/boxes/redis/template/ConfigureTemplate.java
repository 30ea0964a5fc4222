/*
 * Stores and reads per-app settings in Redis through two templates: the string template for raw
 * text, and the Object template, whose serializers decide how other values are encoded. Every
 * operation first turns the app id and setting name into a cache key with getKey.
 */
package com.spring.boxes.redis.template;

import com.spring.boxes.dollar.JSONUtils;
import com.spring.boxes.dollar.StringUtils;
import com.spring.boxes.dollar.support.mutual.ConfigureOperations;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

@Slf4j
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigureTemplate implements ConfigureOperations {
    /**
     * Lombok's constructors and setters fill both fields; the no-argument constructor leaves them
     * null until they are set, and the all-argument one takes this field first.
     */
    private StringRedisTemplate stringRedisTemplate;
	public RedisTemplate<Object, Object> redisTemplate;

    @Override
    public void setStringValue(long appId, String key, String value) {
        String cacheKey = this.getKey(appId, key);
        stringRedisTemplate.opsForValue().set(cacheKey, value);
    }

    @Override
    public String getStringValue(long appId, String key) {
        String cacheKey = this.getKey(appId, key);
        return stringRedisTemplate.opsForValue().get(cacheKey);
    }

    @Override
    public void setValue(long appId, String key, Object value) {
        String cacheKey = this.getKey(appId, key);
        redisTemplate.opsForValue().set(cacheKey, value);
    }

    @Override
    public Object getValue(long appId, String key) {
        String cacheKey = this.getKey(appId, key);
        return redisTemplate.opsForValue().get(cacheKey);
    }

	@Override
	public <T> T getValue(long appId, String key, Class<T> clazz) {
        // Reads through the string template and parses the JSON here, so a blank value gives null
        // instead of reaching the parser.
        String value = this.getStringValue(appId, key);
        return StringUtils.isNotBlank(value) ? JSONUtils.fromJSON(value, clazz) : null ;
	}

}

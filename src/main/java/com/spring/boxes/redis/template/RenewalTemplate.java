/*
 * Offers two Redis maintenance calls on a raw connection: collecting every key that matches a glob
 * pattern with SCAN, and raising a key's expiry to a target when its remaining time is shorter.
 */
package com.spring.boxes.redis.template;

import com.spring.boxes.dollar.support.mutual.RenewalOperations;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.StringRedisTemplate;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Slf4j
public class RenewalTemplate implements RenewalOperations {

    private StringRedisTemplate stringRedisTemplate;

    @Override
    public Set<String> scanKeys(String pattern) {
        return stringRedisTemplate.execute((RedisCallback<Set<String>>) connection -> {
            Set<String> keysTmp = new HashSet<>();
            // Count 100 is a per-step hint, not a limit; the cursor steps until the whole keyspace
            // is walked, and the set absorbs keys SCAN returns more than once.
            ScanOptions options = ScanOptions.scanOptions()
                    .match(pattern)
                    .count(100)
                    .build();

            try (Cursor<byte[]> cursor = connection.scan(options)) {
                while (cursor.hasNext()) {
                    keysTmp.add(new String(cursor.next(), StandardCharsets.UTF_8));
                }
            }
            return keysTmp;
        });
    }

    @Override
    public Boolean ttlRenewal(String key, long ttlSeconds) {
        return stringRedisTemplate.execute((RedisCallback<Boolean>) connection -> {
            Long ttl = connection.ttl(key.getBytes());

            log.info("[ttlRenewal] key:{} ttl:{} ttlSeconds:{}", key, ttl, ttlSeconds);
            // TTL is -1 for a key without expiry and -2 for a missing one, so a persistent key
            // gets an expiry here, while a missing key makes EXPIRE return false.
            if (Objects.nonNull(ttl) && ttl < ttlSeconds) {
                return connection.expire(key.getBytes(), ttlSeconds);
            }

            return false;
        });
    }

}

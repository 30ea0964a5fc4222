/*
 * Exercises RenewalTemplate against a live Redis, in a context holding only the Spring Boot and
 * starter Redis auto-configurations. One test checks that scanning returns only keys matching the
 * pattern. The other checks that renewal raises a short or missing time to live, leaves a longer
 * one alone, and reports false for a key that does not exist.
 */
package com.spring.boxes.redis.template;

import com.spring.boxes.redis.starter.RedisPlusAutoConfiguration;

import java.time.Duration;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RenewalTemplateTest {

    /**
     * A new context with just the two auto-configurations starts for each run.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, RedisPlusAutoConfiguration.class));

    @Test
    void scansOnlyMatchingKeys() {
        runner.run(context -> {
            RenewalTemplate renewal = context.getBean(RenewalTemplate.class);
            StringRedisTemplate redis = renewal.getStringRedisTemplate();
            redis.opsForValue().set("scan-test:a", "1");
            redis.opsForValue().set("scan-test:b", "2");
            // A key with a different prefix must not match "scan-test:*".
            redis.opsForValue().set("scan-other:c", "3");

            // The Set comparison ignores the order in which the scan returns keys.
            assertEquals(Set.of("scan-test:a", "scan-test:b"), renewal.scanKeys("scan-test:*"));
        });
    }

    @Test
    void renewsOnlyAShorterOrMissingTtl() {
        runner.run(context -> {
            RenewalTemplate renewal = context.getBean(RenewalTemplate.class);
            StringRedisTemplate redis = renewal.getStringRedisTemplate();
            redis.opsForValue().set("renewal-test:short", "1", Duration.ofSeconds(10));
            redis.opsForValue().set("renewal-test:none", "2");
            redis.opsForValue().set("renewal-test:long", "3", Duration.ofSeconds(1000));
            // Deleting the key first makes sure it is absent, whatever earlier runs left.
            redis.delete("renewal-test:missing");

            // A 10-second TTL is below the requested 100, so it is renewed and the method returns
            // true.
            assertTrue(renewal.ttlRenewal("renewal-test:short", 100));
            assertTrue(redis.getExpire("renewal-test:short") > 10);
            // A key with no expiry gets the 100-second TTL, so afterwards it has a positive
            // expiry.
            assertTrue(renewal.ttlRenewal("renewal-test:none", 100));
            assertTrue(redis.getExpire("renewal-test:none") > 0);
            // 1000 seconds already exceeds 100, so the call returns false and the longer TTL
            // stays.
            assertFalse(renewal.ttlRenewal("renewal-test:long", 100));
            assertTrue(redis.getExpire("renewal-test:long") > 100);
            // A key that does not exist is not created, and the call returns false.
            assertFalse(renewal.ttlRenewal("renewal-test:missing", 100));
        });
    }
}

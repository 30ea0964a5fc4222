/*
 * Checks what the starter adds to a context: every named bean it should define, a redisTemplate
 * that stores values as JSON, and key serializers that the application can replace. The first test
 * uses the shared ExampleApplication context. The second builds its own context with one extra
 * configuration class and closes it at the end.
 */
package com.spring.boxes.redis.starter;

import com.spring.boxes.redis.example.ExampleApplication;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(classes = ExampleApplication.class)
class RedisPlusAutoConfigurationTest {

    @Autowired
    private ApplicationContext context;

    @Test
    @SuppressWarnings("unchecked")
    void definesEveryBeanAndWritesValuesAsJson() {
        // Names are checked one by one, and each name is passed as the failure message, so a
        // report shows which bean is absent.
        for (String name : List.of("redisKeySerializer", "redisValueSerializer", "redisHashKeySerializer",
                "redisHashValueSerializer", "redisTemplate", "stringRedisTemplate", "relationTemplate",
                "renewalTemplate", "configureTemplate", "configure", "grayScaleTemplate", "frequencyTemplate",
                "countryAllowTemplate", "languageAllowTemplate", "terminalAllowTemplate", "ruleExecutor")) {
            assertTrue(context.containsBean(name), name);
        }

        // The cast is unchecked because getBean returns a raw RedisTemplate.
        RedisTemplate<Object, Object> redisTemplate = context.getBean("redisTemplate", RedisTemplate.class);
        StringRedisTemplate stringRedisTemplate = context.getBean(StringRedisTemplate.class);
        // a value left by an earlier run must not pass for this one
        stringRedisTemplate.delete("wiring-test");
        redisTemplate.opsForValue().set("wiring-test", Map.of("a", 1));
        // Read as a plain string, the value is the map's JSON text, which shows that
        // redisTemplate's value serializer writes JSON.
        assertEquals("{\"a\":1}", stringRedisTemplate.opsForValue().get("wiring-test"));
    }

    @Test
    void bothTemplatesUseAnApplicationsOwnKeySerializer() {
        // Adding OwnKeySerializer defines a redisKeySerializer bean in place of the starter's.
        try (ConfigurableApplicationContext own = new SpringApplicationBuilder(ExampleApplication.class, OwnKeySerializer.class).run()) {
            Object serializer = own.getBean("redisKeySerializer");
            // assertSame, not assertEquals: both templates must hold the application's own
            // instance, not a copy of the same kind.
            assertSame(serializer, own.getBean(StringRedisTemplate.class).getKeySerializer());
            assertSame(serializer, own.getBean("redisTemplate", RedisTemplate.class).getKeySerializer());
        }
    }

    /**
     * Supplies a UTF-8 StringRedisSerializer under the bean name that the starter also uses.
     */
    @Configuration
    static class OwnKeySerializer {
        @Bean
        RedisSerializer<String> redisKeySerializer() {
            return new StringRedisSerializer(StandardCharsets.UTF_8);
        }
    }
}

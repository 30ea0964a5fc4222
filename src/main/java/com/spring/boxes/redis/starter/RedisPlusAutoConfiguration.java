/*
 * Registers the Redis templates and helper beans this library builds on, all wired to the one
 * RedisConnectionFactory from the context. Keys are written as UTF-8 strings, and values of the
 * Object template are written as JSON through a Jackson mapper that sees every field. Each
 * serializer sits behind a named bean, so an application can replace one by defining a bean of
 * that name. Every bean here backs off when the context already holds a matching one. Later beans
 * get their templates by calling stringRedisTemplate() and redisTemplate(), and the @Configuration
 * proxy answers those calls with the container's shared instances.
 */
package com.spring.boxes.redis.starter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.spring.boxes.dollar.JSONUtils;
import com.spring.boxes.dollar.support.rule.RuleExecutor;
import com.spring.boxes.dollar.support.rule.key.CountryAllowTemplate;
import com.spring.boxes.dollar.support.rule.key.FrequencyTemplate;
import com.spring.boxes.dollar.support.rule.key.GrayScaleTemplate;
import com.spring.boxes.dollar.support.rule.key.LanguageAllowTemplate;
import com.spring.boxes.dollar.support.rule.key.TerminalAllowTemplate;
import com.spring.boxes.redis.config.Configure;
import com.spring.boxes.redis.template.ConfigureTemplate;
import com.spring.boxes.redis.template.RelationTemplate;
import com.spring.boxes.redis.template.RenewalTemplate;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.redisson.config.Config;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Only active when both Spring Data Redis and Redisson are on the classpath. It is ordered before
 * RedisAutoConfiguration so its own templates are defined and Boot's back off; the injected
 * RedisConnectionFactory is still defined by then, since fields are injected only when the beans are made.
 */
@Slf4j
@Configuration
@AutoConfigureBefore(RedisAutoConfiguration.class)
@ConditionalOnClass({RedisOperations.class, Config.class})
@EnableConfigurationProperties(RedisProperties.class)
public class RedisPlusAutoConfiguration {

    // Handed to RuleExecutor as its only constructor argument.
    @Resource
    private ApplicationContext applicationContext;

    @Resource
    private RedisConnectionFactory redisConnectionFactory;

    @Bean(name = "redisKeySerializer")
    @ConditionalOnMissingBean(name = "redisKeySerializer")
    public RedisSerializer<String> redisKeySerializer() {
        // Shared UTF-8 string serializer; a key that is not a String cannot be written through it.
        return StringRedisSerializer.UTF_8;
    }

    @Bean(name = "redisValueSerializer")
    @ConditionalOnMissingBean(name = "redisValueSerializer")
    public RedisSerializer<Object> redisValueSerializer() {
        // Each call to jacksonSerializer builds a new serializer and a new mapper copy, so the
        // value and hash-value serializers are separate objects.
        return this.jacksonSerializer();
    }

    @Bean(name = "redisHashKeySerializer")
    @ConditionalOnMissingBean(name = "redisHashKeySerializer")
    public RedisSerializer<String> redisHashKeySerializer() {
        return StringRedisSerializer.UTF_8;
    }

    @Bean(name = "redisHashValueSerializer")
    @ConditionalOnMissingBean(name = "redisHashValueSerializer")
    public RedisSerializer<Object> redisHashValueSerializer() {
        return this.jacksonSerializer();
    }

    /**
     * 返回A Jackson2JsonRedisSerializer instance (for jackson-based JSON serialization format)
     * @return Jackson2JsonRedisSerializer
     */
    public Jackson2JsonRedisSerializer<Object> jacksonSerializer() {
        // Declared with Object as the target type, so what a read value becomes depends on the
        // copied mapper's settings rather than on a fixed class.
        Jackson2JsonRedisSerializer<Object> jackson2JsonRedisSerializer = new Jackson2JsonRedisSerializer<>(Object.class);
        // 配置JSON序列化器使用的ObjectMapper
        // A copy of the shared mapper, so the visibility set here stays out of other JSON conversions.
        ObjectMapper objectMapper = JSONUtils.getInstance().copy();
        // ANY visibility for all accessors lets Jackson read and write private fields without
        // getters or setters.
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        jackson2JsonRedisSerializer.setObjectMapper(objectMapper);
        return jackson2JsonRedisSerializer;
    }

    /**
     * RedisTemplate
     * @return RedisTemplate
     */
    @Bean(name = "redisTemplate")
    @ConditionalOnMissingBean
    @SuppressWarnings("ALL")
    public RedisTemplate<Object, Object> redisTemplate() {
        // Keys and hash keys go through String serializers even though the template is typed
        // Object, so callers must pass String keys; values and hash values go through JSON.
        RedisTemplate<Object, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        //  使用StringRedisSerializer来序列化和反序列化redis的key值
        template.setKeySerializer(this.redisKeySerializer());
        //  使用Jackson2JsonRedisSerializer来序列化和反序列化redis的value值
        template.setValueSerializer(this.redisValueSerializer());
        //  使用StringRedisSerializer来序列化和反序列化redis的key值
        template.setHashKeySerializer(this.redisHashKeySerializer());
        //  使用Jackson2JsonRedisSerializer来序列化和反序列化redis的value值
        template.setHashValueSerializer(this.redisHashValueSerializer());
        // afterPropertiesSet is not called here; the container runs it when it initializes this
        // bean.
        return template;
    }

    @Bean
    @ConditionalOnMissingBean
    public StringRedisTemplate stringRedisTemplate() {
        // StringRedisTemplate already uses string serializers; setting the key serializer again
        // makes an override of the redisKeySerializer bean apply here too, while values keep the
        // default.
        StringRedisTemplate template = new StringRedisTemplate();
        template.setConnectionFactory(redisConnectionFactory);
        //  使用StringRedisSerializer来序列化和反序列化redis的key值
        template.setKeySerializer(this.redisKeySerializer());
        return template;
    }

    @Bean
    @ConditionalOnMissingBean
    public RelationTemplate relationTemplate() {
        // Through the configuration proxy this returns the container's stringRedisTemplate bean,
        // so the relation, renewal, configure and frequency templates share one instance.
        return new RelationTemplate(stringRedisTemplate());
    }

    @Bean
    @ConditionalOnMissingBean
    public RenewalTemplate renewalTemplate() {
        return new RenewalTemplate(stringRedisTemplate());
    }

    @Bean
    @ConditionalOnMissingBean
    public ConfigureTemplate configureTemplate() {
        // Constructor order is the string template first, then the Object template, matching the
        // field order of ConfigureTemplate.
        return new ConfigureTemplate(stringRedisTemplate(), redisTemplate());
    }

    @Bean
    @ConditionalOnMissingBean
    public Configure configure() {
        // Configure reads through the string template held by this ConfigureTemplate.
        return new Configure(configureTemplate());
    }

    @Bean
    @ConditionalOnMissingBean
    public GrayScaleTemplate grayScaleTemplate() {
        // These rule templates take no Redis dependency; among the rule templates, only
        // FrequencyTemplate below gets the string template.
        return new GrayScaleTemplate();
    }

    @Bean
    @ConditionalOnMissingBean
    public FrequencyTemplate frequencyTemplate() {
        return new FrequencyTemplate(stringRedisTemplate());
    }

    @Bean
    @ConditionalOnMissingBean
    public CountryAllowTemplate countryAllowTemplate() {
        return new CountryAllowTemplate();
    }

    @Bean
    @ConditionalOnMissingBean
    public LanguageAllowTemplate languageAllowTemplate() {
        return new LanguageAllowTemplate();
    }

    @Bean
    @ConditionalOnMissingBean
    public TerminalAllowTemplate terminalAllowTemplate() {
        return new TerminalAllowTemplate();
    }

    @Bean
    @ConditionalOnMissingBean
    public RuleExecutor ruleExecutor() {
        // Receives the whole application context rather than specific rule beans.
        return new RuleExecutor(this.applicationContext);
    }
}

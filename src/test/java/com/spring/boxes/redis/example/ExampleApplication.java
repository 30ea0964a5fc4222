/*
 * Starts the application, writes a greeting through ConfigureTemplate and reads it back through
 * Configure. It then binds item 2 to item 1 under a "follow" kind and prints item 1's recent
 * relations. Every bean comes from the context, so the only setup is the Redis connection.
 */
package com.spring.boxes.redis.example;

import com.spring.boxes.dollar.support.mutual.DataItem;
import com.spring.boxes.redis.config.Configure;
import com.spring.boxes.redis.template.ConfigureTemplate;
import com.spring.boxes.redis.template.RelationTemplate;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The README's example: an application with this jar and no code of its own but @SpringBootApplication.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        // try-with-resources closes the context, and with it the Redis connection, when main
        // returns or throws.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            ConfigureTemplate configureTemplate = context.getBean(ConfigureTemplate.class);
            Configure configure = context.getBean(Configure.class);
            RelationTemplate relationTemplate = context.getBean(RelationTemplate.class);

            configureTemplate.setStringValue(1L, "welcome", "Hello from Redis");
            // Prints "Hello from Redis" if the write and the read use the same app id and key.
            System.out.println("configure 1/welcome: " + configure.getValue(1L, "welcome"));

            // The kind name becomes the key prefix, so this relation is stored under "follow:1".
            DataItem follow = new DataItem("follow");
            relationTemplate.add(follow, 1L, 2L);
            // Prints item 1's ten newest relations, which include data id 2.
            System.out.println("follow 1: " + relationTemplate.recently(follow, 1L, 10));
        }
    }
}

/*
 * Holds the ApplicationContext given to its Lombok-generated constructor in a final field.
 */
package com.spring.boxes.dollar.support.rule;

import lombok.AllArgsConstructor;

import org.springframework.context.ApplicationContext;

@AllArgsConstructor
public class RuleExecutor {
    private final ApplicationContext applicationContext;
}

/*
 * Lombok holder for one relation kind's name, with an empty and a one-argument constructor.
 */
package com.spring.boxes.dollar.support.mutual;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Names one kind of relation, such as "follow"; it prefixes every key of that kind.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataItem {
    private String name;
}

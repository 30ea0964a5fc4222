/*
 * Lombok pair of a related data id and the time it was added.
 */
package com.spring.boxes.dollar.support.mutual;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One related id and the epoch millis when it was added.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RelationTerm {
    private long dataId;
    private long dataTime;
}

/*
 * Lombok data class for a title and a body, compared by value.
 */
package com.spring.boxes.dollar.support.widget;

import lombok.Data;

@Data
public class RichText {
    private String title;
    private String content;
}

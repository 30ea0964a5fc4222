/*
 * Lombok data class for a list entry's id, title, icon and link.
 */
package com.spring.boxes.dollar.term;

import lombok.Data;

@Data
public class ItemView {
    private Long id;
    private String title;
    private String icon;
    private String url;
}

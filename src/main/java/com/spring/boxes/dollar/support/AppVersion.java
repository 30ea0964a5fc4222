/*
 * Lombok data class for an app version, its link and whether it is forced.
 */
package com.spring.boxes.dollar.support;

import lombok.Data;

@Data
public class AppVersion {
    private String version;
    private String url;
    private boolean force;
}

/*
 * Connection states: active, inactive or in progress.
 */
package org.almedor.wtms.masters.entity.enums;

public enum ConnectionStatus {
    ACTIVE, INACTIVE, INPROGRESS
}

/*
 * Stored by name on SewerageConnection, so renaming a constant breaks existing rows.
 */
package org.almedor.stms.masters.entity.enums;

public enum SewerageConnectionStatus {
    ACTIVE, INPROGRESS
}

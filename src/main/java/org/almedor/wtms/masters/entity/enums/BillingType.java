/*
 * Enumerates the two billing modes, standard and custom.
 */
package org.almedor.wtms.masters.entity.enums;

public enum BillingType {
    STANDARD, CUSTOM
}

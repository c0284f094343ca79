/*
 * Enumerates the two billing kinds, STANDARD and CUSTOM, with no behavior attached.
 */
package org.almedor.stms.masters.entity;

public enum BillingType {
    STANDARD, CUSTOM
}

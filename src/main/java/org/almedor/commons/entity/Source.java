package org.almedor.commons.entity;

/**
 * The channel an application came in by.
 */
public enum Source {
    ONLINE, CSC, SYSTEM
}

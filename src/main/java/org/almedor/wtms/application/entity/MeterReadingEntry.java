package org.almedor.wtms.application.entity;

/**
 * The form bean of a meter reading entered with an application.
 */
public class MeterReadingEntry {
}

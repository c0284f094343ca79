package org.almedor.dcb.bean;

/**
 * The demand, collection and balance of a connection.
 */
public class DCBReport {
}

/*
 * Contract for producing the next estimation number as a string.
 */
package org.almedor.wtms.autonumber;

public interface EstimationNumberGenerator {

    String generateEstimationNumber();
}

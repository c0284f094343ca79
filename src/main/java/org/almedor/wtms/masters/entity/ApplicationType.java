/*
 * Application-type master mapped to egwtr_application_type, inheriting code, name and active flag.
 */
package org.almedor.wtms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "egwtr_application_type")
public class ApplicationType extends AbstractMaster {
}

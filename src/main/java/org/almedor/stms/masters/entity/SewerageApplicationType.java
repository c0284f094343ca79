/*
 * Entity on egswtax_application_type that adds nothing to what it inherits from AbstractMaster.
 */
package org.almedor.stms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.almedor.wtms.masters.entity.AbstractMaster;

@Entity
@Table(name = "egswtax_application_type")
public class SewerageApplicationType extends AbstractMaster {
}

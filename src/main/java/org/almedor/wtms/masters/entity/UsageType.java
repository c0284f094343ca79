/*
 * Usage-type master mapped to egwtr_usage_type, inheriting code, name and active flag.
 */
package org.almedor.wtms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "egwtr_usage_type")
public class UsageType extends AbstractMaster {
}

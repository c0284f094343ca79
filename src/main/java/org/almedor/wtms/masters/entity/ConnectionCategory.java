/*
 * Connection-category master mapped to egwtr_category, inheriting code, name and active flag.
 */
package org.almedor.wtms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "egwtr_category")
public class ConnectionCategory extends AbstractMaster {
}

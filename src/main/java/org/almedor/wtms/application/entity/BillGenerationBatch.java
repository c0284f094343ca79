package org.almedor.wtms.application.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.Boundary;

/**
 * One boundary of a named batch of connections for bill and demand generation; read by native SQL only.
 */
@Entity
@Table(name = "egwtr_billgeneration")
public class BillGenerationBatch {

    @Id
    private Long id;
    @Column(name = "batchname")
    private String batchName;
    @Column(name = "boundarytype")
    private String boundaryType;
    @ManyToOne
    private Boundary boundary;
}

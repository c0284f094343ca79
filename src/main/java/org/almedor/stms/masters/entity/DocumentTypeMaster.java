/*
 * Entity on egswtax_document_type_master linking a document description to a
 * SewerageApplicationType, with an active flag.
 */
package org.almedor.stms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A document a sewerage application of a type asks for.
 */
@Entity
@Table(name = "egswtax_document_type_master")
public class DocumentTypeMaster {

    /**
     * Not generated; it must be assigned, through the setter or otherwise.
     */
    @Id
    private Long id;
    @ManyToOne
    private SewerageApplicationType applicationType;
    private String description;
    /**
     * DocumentTypeMasterRepository's lookup returns only active rows, ordered by id.
     */
    private boolean active;

    public Long getId() { return id; }
    public void setId(final Long id) { this.id = id; }
    public SewerageApplicationType getApplicationType() { return applicationType; }
    public String getDescription() { return description; }
    public boolean isActive() { return active; }
}

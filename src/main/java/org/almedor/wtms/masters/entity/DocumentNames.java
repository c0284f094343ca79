/*
 * Maps document-name rows, each tied to one application type and flagged as required and active.
 */
package org.almedor.wtms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A document an application of a type asks for.
 */
@Entity
@Table(name = "egwtr_document_names")
public class DocumentNames {

    @Id
    private Long id;
    /**
     * Many document rows share one application type, and the repository lists them by this link.
     */
    @ManyToOne
    private ApplicationType applicationType;
    private String documentName;
    private String description;
    private boolean required;
    private boolean active;

    public Long getId() { return id; }
    public ApplicationType getApplicationType() { return applicationType; }
    public String getDocumentName() { return documentName; }
    public String getDescription() { return description; }
    public boolean isRequired() { return required; }
    public boolean isActive() { return active; }
    /**
     * setId is the only setter, so id is the one field code can change after loading.
     */
    public void setId(final Long id) { this.id = id; }
}

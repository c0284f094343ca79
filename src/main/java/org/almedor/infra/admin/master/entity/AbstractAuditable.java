/*
 * Gives subclasses a generated Long id plus who created and last changed a row, and when. The
 * fields are mapped into each subclass's own table. Nothing in this class fills the audit fields,
 * so callers set them through the setters.
 */
package org.almedor.infra.admin.master.entity;

import java.util.Date;

import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Id and audit columns shared by the application's entities.
 */
@MappedSuperclass
public abstract class AbstractAuditable {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Lazy fetch: reading the creator of a loaded entity after its session has closed can fail.
     * The join columns are named createdby and lastmodifiedby.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "createdby")
    private User createdBy;

    /**
     * TIMESTAMP keeps the time of day, unlike the DATE columns on billing periods and postings.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "lastmodifiedby")
    private User lastModifiedBy;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    public Long getId() { return id; }
    public void setId(final Long id) { this.id = id; }
    public User getCreatedBy() { return createdBy; }
    public void setCreatedBy(final User createdBy) { this.createdBy = createdBy; }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(final Date createdDate) { this.createdDate = createdDate; }
    public User getLastModifiedBy() { return lastModifiedBy; }
    public void setLastModifiedBy(final User lastModifiedBy) { this.lastModifiedBy = lastModifiedBy; }
    public Date getLastModifiedDate() { return lastModifiedDate; }
    public void setLastModifiedDate(final Date lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
}

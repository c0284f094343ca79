/*
 * Stores a document handed in with a water connection application: its name, number, date and
 * description, the records of its stored files, and a transient array of the uploads behind those
 * records.
 */
package org.almedor.wtms.application.entity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.filestore.entity.FileStoreMapper;
import org.almedor.wtms.masters.entity.DocumentNames;
import org.springframework.web.multipart.MultipartFile;

/**
 * A document handed in with an application, with its stored files.
 */
@Entity
@Table(name = "egwtr_application_documents")
public class ApplicationDocuments extends AbstractAuditable {

    /**
     * Many documents point at one water connection's details, and this side holds the link column.
     */
    @ManyToOne
    private WaterConnectionDetails waterConnectionDetails;
    @ManyToOne
    private DocumentNames documentNames;
    private String documentNumber;
    @Temporal(TemporalType.DATE)
    private Date documentDate;
    private String description;
    /**
     * The set starts empty, so records can be added to a new instance without a null check; the
     * full cascade means saving the document also saves new file records.
     */
    @ManyToMany(cascade = CascadeType.ALL)
    private Set<FileStoreMapper> supportDocs = new HashSet<>();
    /**
     * Transient, so the uploads are never written to the table and are null after loading; they
     * only carry files until those are stored.
     */
    @Transient
    private MultipartFile[] files;

    public WaterConnectionDetails getWaterConnectionDetails() { return waterConnectionDetails; }
    public void setWaterConnectionDetails(final WaterConnectionDetails waterConnectionDetails) { this.waterConnectionDetails = waterConnectionDetails; }
    public DocumentNames getDocumentNames() { return documentNames; }
    public void setDocumentNames(final DocumentNames documentNames) { this.documentNames = documentNames; }
    public String getDocumentNumber() { return documentNumber; }
    public void setDocumentNumber(final String documentNumber) { this.documentNumber = documentNumber; }
    public Date getDocumentDate() { return documentDate; }
    public void setDocumentDate(final Date documentDate) { this.documentDate = documentDate; }
    public String getDescription() { return description; }
    public void setDescription(final String description) { this.description = description; }
    public Set<FileStoreMapper> getSupportDocs() { return supportDocs; }
    public void setSupportDocs(final Set<FileStoreMapper> supportDocs) { this.supportDocs = supportDocs; }
    public MultipartFile[] getFiles() { return files; }
    public void setFiles(final MultipartFile[] files) { this.files = files; }
}

/*
 * Entity on egswtax_applicationdetails_document recording one document submitted with an
 * application: its type, number, date and the stored files backing it. Uploads arrive in the
 * transient files array and are kept only once stored and added to supportDocs.
 */
package org.almedor.stms.transactions.entity;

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
import org.almedor.stms.masters.entity.DocumentTypeMaster;
import org.springframework.web.multipart.MultipartFile;

@Entity
@Table(name = "egswtax_applicationdetails_document")
public class SewerageApplicationDetailsDocument extends AbstractAuditable {

    /**
     * Owning side of SewerageApplicationDetails.appDetailsDocument; must be set for the document
     * to be linked.
     */
    @ManyToOne
    private SewerageApplicationDetails applicationDetails;
    @ManyToOne
    private DocumentTypeMaster documentTypeMaster;
    private String documentNumber;
    @Temporal(TemporalType.DATE)
    private Date documentDate;
    /**
     * Cascade ALL persists new FileStoreMapper rows with the document; FileStoreMapper defines no
     * equals, so the set tells mappers apart by identity.
     */
    @ManyToMany(cascade = CascadeType.ALL)
    private Set<FileStoreMapper> supportDocs = new HashSet<>();
    /**
     * Not persisted; holds the request's uploads, which FileStoreService.store(MultipartFile[])
     * can turn into mappers.
     */
    @Transient
    private MultipartFile[] files;

    public SewerageApplicationDetails getApplicationDetails() { return applicationDetails; }
    public void setApplicationDetails(final SewerageApplicationDetails applicationDetails) { this.applicationDetails = applicationDetails; }
    public DocumentTypeMaster getDocumentTypeMaster() { return documentTypeMaster; }
    public void setDocumentTypeMaster(final DocumentTypeMaster documentTypeMaster) { this.documentTypeMaster = documentTypeMaster; }
    public String getDocumentNumber() { return documentNumber; }
    public void setDocumentNumber(final String documentNumber) { this.documentNumber = documentNumber; }
    public Date getDocumentDate() { return documentDate; }
    public void setDocumentDate(final Date documentDate) { this.documentDate = documentDate; }
    public Set<FileStoreMapper> getSupportDocs() { return supportDocs; }
    public MultipartFile[] getFiles() { return files; }
    public void setFiles(final MultipartFile[] files) { this.files = files; }
}

/*
 * Maps a title transfer as a JPA entity on top of AbstractTitleTransfer. It adds the connection
 * details, the applicant name, the application's Source and an approval letter file.
 */
package org.almedor.wtms.application.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.commons.entity.Source;
import org.almedor.infra.filestore.entity.FileStoreMapper;

/**
 * A title transfer of a water connection; its connection details are the new owner's.
 */
@Entity
@Table(name = "egwtr_title_transfer")
public class WaterTitleTransfer extends AbstractTitleTransfer {

    @ManyToOne
    private WaterConnectionDetails connectionDetails;
    /**
     * Spelled in lower case, as are its getter and setter, so property paths use applicantname.
     */
    private String applicantname;
    @Enumerated(EnumType.STRING)
    private Source sourceoftheapplication;
    /**
     * Cascade ALL, so the FileStoreMapper row is saved with this transfer and removed with it.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    private FileStoreMapper approvalLetter;

    public WaterConnectionDetails getConnectionDetails() { return connectionDetails; }
    public void setConnectionDetails(final WaterConnectionDetails connectionDetails) { this.connectionDetails = connectionDetails; }
    public String getApplicantname() { return applicantname; }
    public void setApplicantname(final String applicantname) { this.applicantname = applicantname; }
    public Source getSourceoftheapplication() { return sourceoftheapplication; }
    public void setSourceoftheapplication(final Source sourceoftheapplication) { this.sourceoftheapplication = sourceoftheapplication; }
    public FileStoreMapper getApprovalLetter() { return approvalLetter; }
    public void setApprovalLetter(final FileStoreMapper approvalLetter) { this.approvalLetter = approvalLetter; }
}

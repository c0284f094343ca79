/*
 * JPA entity on table eg_filestoremap; FileStoreService.store fills one for each stored file, and
 * FileStoreService.fetch turns its key into the file's path on disk.
 */
package org.almedor.infra.filestore.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A file kept by the file store: its key, name and content type.
 */
@Entity
@Table(name = "eg_filestoremap")
public class FileStoreMapper {

    @Id
    @GeneratedValue
    private Long id;
    /**
     * Random UUID set once by FileStoreService.store; it is also the file name in the store
     * directory, so changing it breaks the link to the bytes.
     */
    private String fileStoreId;
    private String fileName;
    private String contentType;

    public Long getId() { return id; }
    public void setId(final Long id) { this.id = id; }
    public String getFileStoreId() { return fileStoreId; }
    public void setFileStoreId(final String fileStoreId) { this.fileStoreId = fileStoreId; }
    public String getFileName() { return fileName; }
    public void setFileName(final String fileName) { this.fileName = fileName; }
    public String getContentType() { return contentType; }
    public void setContentType(final String contentType) { this.contentType = contentType; }
}

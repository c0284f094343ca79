/*
 * Gets an application's documents ready to be saved: each one is tied back to its application, and
 * its uploaded files are stored with the resulting file records added to it. A second method reads
 * a title transfer's documents through the transfer's application details.
 */
package org.almedor.stms.transactions.service;

import java.util.List;

import org.almedor.infra.filestore.service.FileStoreService;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.almedor.stms.transactions.entity.SewerageApplicationDetailsDocument;
import org.almedor.stms.transactions.entity.SewerageTitleTransfer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The documents of sewerage applications.
 */
@Service
public class SewerageConnectionService {

    @Autowired
    private FileStoreService fileStoreService;

    /** Ties each document to the application and stores its uploaded files in the file store. */
    public void processAndStoreApplicationDocuments(final SewerageApplicationDetails applicationDetails) {
        // Only the documents already attached to the application are processed, so they must be
        // added before this runs.
        for (final SewerageApplicationDetailsDocument document : applicationDetails.getAppDetailsDocument()) {
            document.setApplicationDetails(applicationDetails);
            // The returned file records are added to those the document already holds, so earlier
            // records stay attached.
            document.getSupportDocs().addAll(fileStoreService.store(document.getFiles()));
        }
    }

    public List<SewerageApplicationDetailsDocument> getTitleTransferSewerageApplicationDoc(
            final SewerageTitleTransfer titleTransfer) {
        // Reads through the transfer's application details, so connectionDetails must be set.
        return titleTransfer.getConnectionDetails().getAppDetailsDocument();
    }
}

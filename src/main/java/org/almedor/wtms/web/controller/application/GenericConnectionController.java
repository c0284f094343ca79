package org.almedor.wtms.web.controller.application;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.almedor.eis.service.AssignmentService;
import org.almedor.infra.filestore.service.FileStoreService;
import org.almedor.wtms.application.entity.ApplicationDocuments;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.service.WaterConnectionDetailsService;
import org.almedor.wtms.masters.service.ConnectionCategoryService;
import org.almedor.wtms.masters.service.ConnectionTypeService;
import org.almedor.wtms.masters.service.PipeSizeService;
import org.almedor.wtms.masters.service.UsageTypeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.multipart.MultipartFile;

/**
 * What the application controllers share: the services they use and the handling of uploaded
 * documents and of the workflow.
 */
public abstract class GenericConnectionController {

    @Autowired
    protected WaterConnectionDetailsService waterConnectionDetailsService;

    @Autowired
    protected AssignmentService assignmentService;

    @Autowired
    protected UsageTypeService usageTypeService;

    @Autowired
    protected ConnectionCategoryService connectionCategoryService;

    @Autowired
    protected PipeSizeService pipeSizeService;

    @Autowired
    @Qualifier("fileStoreService")
    protected FileStoreService fileStoreService;

    /**
     * Ties each document to the details and stores its uploaded files in the file store.
     */
    protected void processAndStoreApplicationDocuments(final WaterConnectionDetails waterConnectionDetails) {
        for (final ApplicationDocuments document : waterConnectionDetails.getApplicationDocs()) {
            document.setWaterConnectionDetails(waterConnectionDetails);
            if (document.getFiles() != null)
                for (final MultipartFile file : document.getFiles())
                    if (!file.isEmpty())
                        try {
                            document.getSupportDocs().add(fileStoreService.store(file.getInputStream(),
                                    file.getOriginalFilename(), file.getContentType()));
                        } catch (final IOException e) {
                            throw new UncheckedIOException(e);
                        }
        }
    }

    @Autowired
    protected ConnectionTypeService connectionTypeService;
}

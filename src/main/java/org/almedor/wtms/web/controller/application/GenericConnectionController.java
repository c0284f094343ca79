package org.almedor.wtms.web.controller.application;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.almedor.eis.service.AssignmentService;
import org.almedor.eis.web.contract.WorkflowContainer;
import org.almedor.infra.filestore.service.FileStoreService;
import org.almedor.infra.workflow.entity.StateAware;
import org.almedor.infra.workflow.entity.WorkflowMatrix;
import org.almedor.infra.workflow.service.WorkflowService;
import org.almedor.wtms.application.entity.ApplicationDocuments;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.application.service.WaterConnectionDetailsService;
import org.almedor.wtms.masters.service.ConnectionCategoryService;
import org.almedor.wtms.masters.service.ConnectionTypeService;
import org.almedor.wtms.masters.service.PipeSizeService;
import org.almedor.wtms.masters.service.UsageTypeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.ui.Model;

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
    protected ConnectionTypeService connectionTypeService;

    @Autowired
    protected WorkflowService workflowService;

    @Autowired
    @Qualifier("fileStoreService")
    protected FileStoreService fileStoreService;

    /**
     * Ties each document to the details and stores its uploaded files in the file store.
     */
    protected void processAndStoreApplicationDocuments(final WaterConnectionDetails waterConnectionDetails) {
        for (final ApplicationDocuments document : waterConnectionDetails.getApplicationDocs()) {
            document.setWaterConnectionDetails(waterConnectionDetails);
            document.getSupportDocs().addAll(fileStoreService.store(document.getFiles()));
        }
    }

    /**
     * Puts into the model the actions the current designation may take on the item in its current
     * state (validActionList) and the assignments of the positions it may be sent to (approverPositions).
     */
    protected void prepareWorkflow(final Model model, final StateAware item, final WorkflowContainer container) {
        final List<WorkflowMatrix> steps = workflowService.getValidSteps(item, container.getAdditionalRule(),
                container.getCurrentDesignation());
        model.addAttribute("validActionList", steps.stream().map(WorkflowMatrix::getAction).distinct()
                .collect(Collectors.toList()));
        model.addAttribute("approverPositions", steps.stream().map(WorkflowMatrix::getNextDesignation)
                .filter(Objects::nonNull).distinct()
                .flatMap(designation -> assignmentService.getAssignmentsForDesignation(designation).stream())
                .collect(Collectors.toList()));
    }

    /** Stores the files newly uploaded to the documents of the title transfer's details. */
    protected void processAndStoreModifiedApplicationDocuments(final WaterTitleTransfer titleTransfer) {
        processAndStoreApplicationDocuments(titleTransfer.getConnectionDetails());
    }
}

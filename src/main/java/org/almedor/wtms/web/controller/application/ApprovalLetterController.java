/*
 * Spring MVC controller that serves a title transfer's approval letter from the file store. It
 * looks the transfer up by application number and answers 404 when there is no transfer or no
 * letter attached. Otherwise it reads the whole stored file into memory and returns it in the
 * response body.
 */
package org.almedor.wtms.web.controller.application;

import java.io.IOException;
import java.nio.file.Files;

import org.almedor.infra.filestore.entity.FileStoreMapper;
import org.almedor.infra.filestore.service.FileStoreService;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.application.service.WaterTitleTransferService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Shows the approval letter stored when a title transfer was approved.
 */
@Controller
public class ApprovalLetterController {

    @Autowired
    private WaterTitleTransferService waterTitleTransferService;

    @Autowired
    private FileStoreService fileStoreService;

    @GetMapping("/application/approvalLetter/view/{applicationNumber}")
    public ResponseEntity<byte[]> view(@PathVariable final String applicationNumber) throws IOException {
        final WaterTitleTransfer titleTransfer = waterTitleTransferService
                .getWaterConnectionDetailsTitleTransfer(applicationNumber);
        // Both null checks lead to the same 404, so a caller cannot tell a missing application
        // from one without a letter.
        if (titleTransfer == null || titleTransfer.getApprovalLetter() == null)
            return ResponseEntity.notFound().build();
        final FileStoreMapper letter = titleTransfer.getApprovalLetter();
        // The content type is always PDF, whatever the stored file is. Inline disposition asks the
        // browser to display the file rather than download it, under the stored file name.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_PDF)
                .header(HttpHeaders.CONTENT_DISPOSITION, "inline;filename=" + letter.getFileName())
                .body(Files.readAllBytes(fileStoreService.fetch(letter)));
    }
}

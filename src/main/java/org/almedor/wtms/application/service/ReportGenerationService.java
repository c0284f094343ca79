/*
 * Renders a title transfer's approval letter as a PDF in memory. The document is bound to a byte
 * buffer, one paragraph of text is written, and the closed document's bytes are wrapped in a
 * ReportOutput.
 */
package org.almedor.wtms.application.service;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.almedor.infra.reporting.engine.ReportOutput;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

@Service
public class ReportGenerationService {

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    /** The approval letter of the title transfer, a PDF naming the application, consumer, both owners and today. */
    public ReportOutput generateApprovalLetter(final WaterTitleTransfer titleTransfer) {
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        final Document document = new Document();
        // Binds the writer to the document, so whatever is added after open goes into the buffer
        // as PDF.
        PdfWriter.getInstance(document, pdf);
        document.open();
        // Fills one text block with the municipality name from WaterTaxUtils, today's and the
        // application's dates as dd/MM/yyyy, the application number, the consumer code, and the
        // transferee's and transferer's names; %n breaks the lines.
        document.add(new Paragraph(String.format("%s%n%nApproval of title transfer%n%nDate: %s%nApplication number: %s"
                + "%nApplication date: %s%nConsumer code: %s%nPrevious owner: %s%nNew owner: %s%n%nThe water connection"
                + " is transferred to the new owner.", waterTaxUtils.getMunicipalityName(), format.format(new Date()),
                titleTransfer.getApplicationNumber(), format.format(titleTransfer.getApplicationDate()),
                titleTransfer.getConnectionDetails().getConnection().getConsumerCode(),
                titleTransfer.getTransferee().getName(), titleTransfer.getTransferer().getName())));
        // Closing finishes writing the PDF, so the bytes are read only after it.
        document.close();
        return new ReportOutput(pdf.toByteArray());
    }
}

package brivomex.jasper;

import java.io.File;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

/**
 * Prints and exports filled documents: printing goes through SBJRPrinterAWT (page range, retry of
 * refused jobs, optional fit to the printer margins), PDF export writes one file for a list of
 * filled documents, one after the other.
 */
public final class SBJasperPrintManager {

    private SBJasperPrintManager() {
    }

    /**
     * Prints the pages firstPageIndex..lastPageIndex (zero-based, inclusive). fitPage turns the
     * margin zoom on for this job. Returns false when the print dialog was cancelled.
     */
    public static boolean printPages(JasperPrint jasperPrint, int firstPageIndex, int lastPageIndex,
            boolean withPrintDialog, boolean fitPage) throws JRException {
        // useMarginZoom is a static field, so this setting also applies to every later print until
        // another call changes it. It must be set before printRange so this job uses it.
        SBJRPrinterAWT.useMarginZoom = fitPage;
        return SBJRPrinterAWT.printRange(jasperPrint, firstPageIndex, lastPageIndex, withPrintDialog);
    }

    /**
     * Writes the documents, in list order, into one PDF file.
     */
    public static void exportToPdfFile(List<JasperPrint> jasperPrints, File file) throws JRException {
        JRPdfExporter exporter = new JRPdfExporter();
        // Documents follow in list order, each one's pages right after the previous one's, all in
        // one PDF.
        exporter.setExporterInput(SimpleExporterInput.getInstance(jasperPrints));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));
        exporter.exportReport();
    }
}

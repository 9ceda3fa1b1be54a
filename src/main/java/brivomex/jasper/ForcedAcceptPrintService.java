/*
 * Wraps a PrintService and forwards every call to it, except that the accepting-jobs attribute
 * always reads ACCEPTING_JOBS through both getAttribute and getAttributes. setupPrintJob installs
 * the wrapper on a PrinterJob in place of the job's current service.
 */
package brivomex.jasper;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Print service wrapper that reports the printer as accepting jobs and passes everything else to
 * the wrapped service. Some print systems report a ready printer as "not accepting jobs", and the
 * JDK then refuses to print; SBJRPrinterAWT retries once through this wrapper.
 */
public class ForcedAcceptPrintService implements PrintService {

    /**
     * Not checked for null; a null argument makes every forwarded call throw NullPointerException.
     */
    private final PrintService service;

    public ForcedAcceptPrintService(PrintService service) {
        this.service = service;
    }

    /**
     * Puts the wrapper around the job's current print service. A job without a service, or one
     * that refuses the wrapper, is left as it was.
     */
    public static void setupPrintJob(PrinterJob printJob) {
        PrintService current = printJob.getPrintService();
        // A null service means the job has no printer; the instanceof test keeps a second call
        // from wrapping a wrapper.
        if (current == null || current instanceof ForcedAcceptPrintService) {
            return;
        }
        try {
            // PrinterJob rejects a service that does not support the document flavors it needs;
            // the wrapper forwards flavor support, so it passes whenever the original service did.
            printJob.setPrintService(new ForcedAcceptPrintService(current));
        } catch (PrinterException ex) {
            // On failure the error is only printed, and the job keeps its original service.
            ex.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return service.getName();
    }

    @Override
    public DocPrintJob createPrintJob() {
        return service.createPrintJob();
    }

    @Override
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        // Listeners are attached to the wrapped service, so their events report its real state,
        // including "not accepting jobs".
        service.addPrintServiceAttributeListener(listener);
    }

    @Override
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        service.removePrintServiceAttributeListener(listener);
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
        // Copying keeps the wrapped service's set unchanged. A set holds one value per category,
        // so adding replaces any existing value; for example, NOT_ACCEPTING_JOBS becomes
        // ACCEPTING_JOBS.
        PrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet(service.getAttributes());
        attributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
        return attributes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        // Class objects are compared by identity, and the unchecked cast holds because the
        // category is exactly PrinterIsAcceptingJobs.
        if (category == PrinterIsAcceptingJobs.class) {
            return (T) PrinterIsAcceptingJobs.ACCEPTING_JOBS;
        }
        return service.getAttribute(category);
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
        return service.getSupportedDocFlavors();
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return service.isDocFlavorSupported(flavor);
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
        return service.getSupportedAttributeCategories();
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return service.isAttributeCategorySupported(category);
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return service.getDefaultAttributeValue(category);
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
            AttributeSet attributes) {
        return service.getSupportedAttributeValues(category, flavor, attributes);
    }

    @Override
    public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
        return service.isAttributeValueSupported(attrval, flavor, attributes);
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return service.getUnsupportedAttributes(flavor, attributes);
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
        return service.getServiceUIFactory();
    }

    @Override
    public boolean equals(Object obj) {
        // Two wrappers are equal when they wrap equal services; a wrapper is never equal to the
        // bare service it wraps.
        return obj instanceof ForcedAcceptPrintService
                && service.equals(((ForcedAcceptPrintService) obj).service);
    }

    @Override
    public int hashCode() {
        // Uses the wrapped service's hash, so wrappers that are equal under equals also hash
        // alike.
        return service.hashCode();
    }
}

package brivomex.jasper;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.print.JRPrinterAWT;
import net.sf.jasperreports.engine.util.JRGraphEnvInitializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AWT printer for JasperReports documents that prints a page range, retries
 * jobs refused by the printer and can scale the output to fit margins.
 */
public class SBJRPrinterAWT extends JRPrinterAWT {

    private static final Log LOG = LogFactory.getLog(SBJRPrinterAWT.class);
    /**
     * Margin Zoom option enable/disable. Global setting.
     */
    public static boolean useMarginZoom = false;

    /**
     * Kept here as well as in the superclass because print and printPageToImage read it directly.
     */
    private JasperPrint jasperPrint = null;
    /**
     * First page of the requested range. The printer job counts pages from 0, so print adds this
     * to map job pages onto document pages.
     */
    private int pageOffset = 0;
    /**
     * Last document page of the requested range.
     */
    private int lastPageIndex = Integer.MAX_VALUE;

    protected SBJRPrinterAWT(JasperPrint jrPrint) throws JRException {
        super(jrPrint);
        JRGraphEnvInitializer.initializeGraphEnv();
        this.jasperPrint = jrPrint;
    }

    /**
     * Prints a range of pages in a JasperReports document, optionally showing
     * the print dialog first.
     *
     * @param jrPrint       the JasperReports document
     * @param firstPageIndex    zero-based index of the first page to print
     * @param lastPageIndex    zero-based index of the last page to print
     * @param withPrintDialog whether to show the print dialog
     * @return false if the print dialog was cancelled
     * @throws JRException if there is an error during the printing operation
    */
    public static boolean printRange(
            JasperPrint jrPrint,
            int firstPageIndex,
            int lastPageIndex,
            boolean withPrintDialog
    ) throws JRException {
        SBJRPrinterAWT printer = new SBJRPrinterAWT(jrPrint);
        return printer.printPages(firstPageIndex, lastPageIndex, withPrintDialog);
    }

    /**
     * Renders a page in a JasperReports document to a AWT image.
     *
     * @param jrPrint    the JasperReports document
     * @param pageIndex  zero-based index of the page to render as an image
     * @param zoom       a zoom factor to apply
     * @throws JRException if there is an error during the rendering operation
     */
    public static Image renderPageImage(JasperPrint jrPrint, int pageIndex, float zoom) throws JRException {
        SBJRPrinterAWT printer = new SBJRPrinterAWT(jrPrint);
        return printer.printPageToImage(pageIndex, zoom);
    }

    /**
     * Prints a document.
     *
     * @throws JRException any runtime exception that occurs during the printing
     * operation
     */
    public boolean printPages(int firstPageIndex, int lastPageIndex, boolean withPrintDialog) throws JRException {
        boolean isOK = true;
        // Both ends are inclusive and must lie inside the document. For example, 0..2 is valid for
        // 3 pages and 0..3 is not.
        if (firstPageIndex >= 0 && firstPageIndex <= lastPageIndex && lastPageIndex < jasperPrint.getPages().size()) {
            this.pageOffset = firstPageIndex;
            this.lastPageIndex = lastPageIndex;
            PrinterJob printJob = PrinterJob.getPrinterJob();
            // Sets the job's current service back onto it. A PrinterException here is only printed
            // and printing continues.
            configurePrintService(printJob);
            printJob.setPrintable(this);

            if (withPrintDialog) {
                if (printJob.printDialog()) {
                    try {
                        printJob.print();
                    } catch (PrinterException ex) {
                        ex.printStackTrace();
                        // A "not accepting jobs" refusal is retried once after
                        // ForcedAcceptPrintService reconfigures the job. Any other failure, or a
                        // second failure, becomes a JRException.
                        if (ex.getMessage() != null && ex.getMessage().contains("accepting job")) {
                                ForcedAcceptPrintService.setupPrintJob(printJob);
                                try {
                                    printJob.print();
                                } catch (PrinterException ex1) {
                                    throw new JRException("Error printing report.", ex1);
                                }
                        } else {
                            throw new JRException("Error printing report.", ex);
                        }
                    }
                }else{
                    // Cancelling the dialog is not an error; it returns false.
                    isOK = false;
                }
            } else {
                // The no-dialog branch applies the same single retry as the dialog branch. The two
                // branches must be kept in step.
                try {
                    printJob.print();
                } catch (PrinterException ex) {
                    ex.printStackTrace();
                    if (ex.getMessage() != null && ex.getMessage().contains("accepting job")) {
                            ForcedAcceptPrintService.setupPrintJob(printJob);
                            try {
                                printJob.print();
                            } catch (PrinterException ex1) {
                                throw new JRException("Error printing report.", ex1);
                            }
                    } else {
                        throw new JRException("Error printing report.", ex);
                    }
                }
            }

            return isOK;
        } else {
            throw new JRException("Invalid page index range : "
                    + firstPageIndex + " - " + lastPageIndex
                    + " of " + jasperPrint.getPages().size());
        }
    }

    /**
     * Prints a page in the document to a graphics context for an AWT printing
     * operation.
     *
     * @param graphics the grahics context
     * @param pageFormat    the expected page format
     * @param pageIndex zero-based index of the page to print
     * @return an int that determines whether or not the page exists
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Checking the interrupt flag clears it. Throwing here lets a cancelled print thread stop
        // between pages.
        if (Thread.interrupted()) {
            throw new PrinterException("Current thread interrupted.");
        }
        // adding pageOffset to print exact range
        pageIndex += pageOffset;
        // Returning NO_SUCH_PAGE past the end of the range or the document is how the job learns
        // printing is finished.
        if (pageIndex >= 0 && pageIndex <= lastPageIndex && pageIndex < jasperPrint.getPages().size()) {
            try {
                JRGraphics2DExporter exporter = new JRGraphics2DExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, graphics);
                exporter.setParameter(JRExporterParameter.PAGE_INDEX, pageIndex);
                // MARGIN ZOOM
                if (useMarginZoom) {
                    // target margins
                    double top = 20.0;
                    double left = 30.0;
                    double bottom = 10.0;
                    double right = 20.0;

                    double pageWidth = pageFormat.getWidth();
                    double pageHeight = pageFormat.getHeight();

                    double pageImageableX = pageFormat.getImageableX();
                    double pageImageableY = pageFormat.getImageableY();
                    double pageImageableWidth = pageFormat.getImageableWidth();
                    double pageImageableHeight = pageFormat.getImageableHeight();
                    // vertical scale
                    double imageableY = pageImageableY;
                    double offsetY = 0;
                    if (top < imageableY) {
                        // Only pushes content down when the printer's top margin is larger than
                        // the 20 point target.
                        offsetY = imageableY - top;
                    }
                    double imageableHeight = pageImageableHeight;
                    if (top < pageImageableY) {
                        imageableHeight = pageImageableHeight + top;
                    } else {
                        imageableHeight = pageImageableHeight + pageImageableY;
                    }
                    double imageableYBottom = pageHeight - pageImageableHeight - pageImageableY;
                    if (bottom < imageableYBottom) {
                        imageableHeight = imageableHeight + bottom;
                    } else {
                        imageableHeight = imageableHeight + imageableYBottom;
                    }
                    // Ratio example: 842 high with an imageable height of 800, a top of 20 and a
                    // bottom of 22 gives 800+20+10=830, about 98.6 percent.
                    if (imageableHeight > pageHeight) {
                        imageableHeight = pageHeight;
                    }
                    double zoomHeight = imageableHeight * 100 / pageHeight;

                    // horizontal scale
                    double imageableWidth = pageImageableWidth;
                    double imageableX = pageImageableX;
                    // Compares the right target against the left imageable X and the left target
                    // against the right gap. The sides are crossed relative to their names.
                    if (right < imageableX) {
                        imageableWidth = pageImageableWidth + right;
                    } else {
                        imageableWidth = pageImageableWidth + pageImageableX;
                    }
                    double imageableXRight = pageWidth - pageImageableWidth - pageImageableX;
                    if (left < imageableXRight) {
                        imageableWidth = imageableWidth + left;
                    } else {
                        imageableWidth = imageableWidth + imageableXRight;
                    }
                    if (imageableWidth > pageWidth) {
                        imageableWidth = pageWidth;
                    }
                    double zoomWidth = imageableWidth * 100 / pageWidth;
                    double zoom = zoomHeight;
                    if ((zoomWidth) < zoomHeight) {
                        zoom = zoomWidth;
                    }
                    zoom = zoom / 100;
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("zoom: " + zoom);
                    }
                    exporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, new Float(zoom));
                    double newImageableWidth = pageWidth * zoom;
                    // Centres the scaled page horizontally. For example, 595 wide at zoom 0.95
                    // gives an offset of about 14.9, truncated to 14.
                    double offsetX = (pageWidth - newImageableWidth) / 2;
                    exporter.setParameter(JRExporterParameter.OFFSET_X, new Double(offsetX).intValue());
                    exporter.setParameter(JRExporterParameter.OFFSET_Y, new Double(offsetY).intValue());
                }
                exporter.exportReport();
                return PAGE_EXISTS;
            } catch (JRException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Print failed.", e);
                }
                throw new PrinterException(e.getMessage());
            }
        }
        return NO_SUCH_PAGE;
    }

    /**
     * Renders a page in the current document and returns the rendered output as
     * a
     * <tt>Image</tt> object.
     *
     * @param pageIndex    the zero-based index of the page to render as an image
     * @param zoom  the zoom factor
     * @return an
     * <tt>Image</tt> containing the page image data
     * @throws JRException any runtime error that occurs during the page
     * rendering operation
     */
    public Image printPageToImage(int pageIndex, float zoom) throws JRException {
        // Adds 1 pixel to each side so the truncated size still covers the fractional edge of the
        // zoomed page.
        Image pageImage = new BufferedImage(
                (int) (jasperPrint.getPageWidth() * zoom) + 1,
                (int) (jasperPrint.getPageHeight() * zoom) + 1,
                BufferedImage.TYPE_INT_RGB
        );

        JRGraphics2DExporter exporter = new JRGraphics2DExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, pageImage.getGraphics());
        exporter.setParameter(JRExporterParameter.PAGE_INDEX, pageIndex);
        exporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, zoom);

        exporter.exportReport();

        return pageImage;
    }

    public static void configurePrintService(PrinterJob job) {
        try {
            PrintService pservice = job.getPrintService();
            job.setPrintService(pservice);
        } catch (PrinterException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same size rule as printPageToImage. The product is calculated in int before widening to
     * long, so very large zooms can overflow.
     */
    public static long getPixelCount(JasperPrint jasperPrint, float zoom) {
        int width = (int) (jasperPrint.getPageWidth() * zoom) + 1;
        int height = (int) (jasperPrint.getPageHeight() * zoom) + 1;
        return width * height;
    }
}

package brivomex.jasper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRChild;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignFrame;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * Compiles the report templates the print code loads from ./template/ (see DocumentType) out of the
 * .jrxml designs shipped on the classpath under /template/, the first time a compiled file is
 * missing. A few designs serve every name: the page size (base a4_1i, a5_1i, l_1i), the layout and
 * the "_h" (header on all pages) part of a name only change the page format and where the header
 * band prints.
 */
public final class TemplateCompiler {

    private static final String SOURCE_DIR = "/template/";
    private static final int MARGIN = 20;
    /** Content width the designs are drawn for (A4 less the margins). */
    private static final int DESIGN_WIDTH = 555;

    /**
     * For example "a4_1i_3_h_gst" gives base a4_1i, layout 3, header on all pages and a GST
     * design. Only digits are taken as a layout, so part names ("_t_", "_b_") and payment names
     * never match here.
     */
    private static final Pattern DOCUMENT = Pattern.compile("(a4_1i|a5_1i|l_1i)_(\\d+)(_h)?(_gst)?");
    private static final Pattern PAYMENT = Pattern.compile("(a4_1i|a5_1i|l_1i)_(h_)?pd");
    private static final Pattern PART = Pattern.compile("(a4_1i|a5_1i|l_1i)_([tb])_(\\w+)");
    private static final Pattern TWO_A5 = Pattern.compile("a4_2i_2(_h)?");

    private TemplateCompiler() {
    }

    /**
     * Makes sure the compiled template exists, compiling it when missing. For a document or
     * payment template the title and bottom sub-reports it prints (the subReportTop and
     * subReportBottom names ReportGenerator passes) are made too.
     *
     * @param jasperFile path as used for the fill, e.g. "./template/a4_1i_1.jasper"
     */
    public static synchronized void ensure(String jasperFile) throws JRException {
        File target = new File(jasperFile);
        String name = target.getName();
        // Names without ".jasper" are ignored, with no error.
        if (!name.endsWith(".jasper")) {
            return;
        }
        name = name.substring(0, name.length() - ".jasper".length());
        File dir = target.getAbsoluteFile().getParentFile();

        Matcher m;
        if ((m = DOCUMENT.matcher(name)).matches()) {
            String base = m.group(1);
            // A digit run too long for an int throws NumberFormatException here.
            int layout = Integer.parseInt(m.group(2));
            boolean gst = m.group(4) != null;
            String design;
            if (gst) {
                design = layout == 5 ? "document_gst_items" : "document_gst";
            } else {
                // layout 6 is offered only for packing slips
                design = layout == 6 ? "packing_slip" : "document";
            }
            compile(target, design, base, m.group(3) != null);
            // Title and bottom parts are named per layout and base, so each layout gets its own
            // copies. They are built from the same two designs and never get the
            // header-on-all-pages change.
            compile(new File(dir, base + "_t_" + layout + ".jasper"), "title", base, false);
            compile(new File(dir, base + "_b_" + layout + ".jasper"), "bottom", base, false);
        } else if ((m = PAYMENT.matcher(name)).matches()) {
            String base = m.group(1);
            compile(target, "payment", base, m.group(2) != null);
            compile(new File(dir, base + "_t_pd.jasper"), "title", base, false);
            compile(new File(dir, base + "_b_pd.jasper"), "bottom", base, false);
        } else if ((m = PART.matcher(name)).matches()) {
            compile(target, "t".equals(m.group(2)) ? "title" : "bottom", m.group(1), false);
        } else if (TWO_A5.matcher(name).matches()) {
            // These two designs always use the a4_1i base, and their page size is left as drawn.
            compile(target, "two_a5", "a4_1i", false);
        } else if ("blank".equals(name)) {
            compile(target, "blank", "a4_1i", false);
        }
    }

    private static void compile(File target, String design, String base, boolean headerOnAllPages)
            throws JRException {
        // An existing file is never rebuilt. A changed .jrxml only takes effect once the compiled
        // file is deleted.
        if (target.isFile()) {
            return;
        }
        JasperDesign jd;
        try (InputStream in = TemplateCompiler.class.getResourceAsStream(SOURCE_DIR + design + ".jrxml")) {
            if (in == null) {
                throw new JRException("Template source not found: " + SOURCE_DIR + design + ".jrxml");
            }
            jd = JRXmlLoader.load(in);
        } catch (java.io.IOException e) {
            throw new JRException(e);
        }

        int pageWidth;
        int pageHeight;
        // Page sizes in points. The default 595 x 842 is A4: 595 - 2 * 20 = 555 = DESIGN_WIDTH, so
        // A4 needs no scaling.
        if ("a5_1i".equals(base)) {
            pageWidth = 420;
            pageHeight = 595;
        } else if ("l_1i".equals(base)) {
            pageWidth = 612;
            pageHeight = 792;
        } else {
            pageWidth = 595;
            pageHeight = 842;
        }
        if (!"blank".equals(design) && !"two_a5".equals(design)) {
            int width = pageWidth - 2 * MARGIN;
            // A left margin of 0 marks a part design. On A5 it gets a page width of 420 - 40 =
            // 380.
            if (jd.getLeftMargin() == 0) {
                // the title and bottom parts take the content width of the page they print on
                jd.setPageWidth(width);
            } else {
                jd.setPageWidth(pageWidth);
            }
            jd.setPageHeight(pageHeight);
            if (width != DESIGN_WIDTH) {
                jd.setColumnWidth(width);
                // For example, A5 gives 380 / 555 ≈ 0.685. A 612-point page gives 572 / 555 ≈
                // 1.031.
                scale(jd, width / (double) DESIGN_WIDTH);
            }
        }

        if (headerOnAllPages && jd.getTitle() != null) {
            // The title band only prints on the first page. As the page header it prints on every
            // page.
            jd.setPageHeader(jd.getTitle());
            jd.setTitle(null);
        }
        jd.setName(target.getName().replace(".jasper", ""));

        JasperReport report = JasperCompileManager.compileReport(jd);
        File dir = target.getAbsoluteFile().getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new JRException("Cannot create the template folder " + dir);
        }
        // Saving to a .tmp file and then moving it means an interrupted save never leaves a
        // partial .jasper, which the isFile check would take as finished. The synchronized ensure
        // keeps threads of this JVM from doing this at the same time.
        File tmp = new File(dir, target.getName() + ".tmp");
        JRSaver.saveObject(report, tmp);
        try {
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            // A failed move leaves no .tmp behind. The result of the delete is not checked.
            tmp.delete();
            throw new JRException(e);
        }
    }

    /**
     * Fits the designs, drawn for A4, to a narrower or wider page: horizontal places and widths
     * follow the page width, fonts shrink a little on smaller pages.
     */
    private static void scale(JasperDesign jd, double factor) {
        JRBand[] bands = {jd.getBackground(), jd.getTitle(), jd.getPageHeader(), jd.getColumnHeader(),
            jd.getColumnFooter(), jd.getPageFooter(), jd.getLastPageFooter(), jd.getSummary(), jd.getNoData()};
        for (JRBand band : bands) {
            // Unset bands are null, and scaleBand skips them through the instanceof check.
            scaleBand(band, factor);
        }
        for (JRBand band : ((JRDesignSection) jd.getDetailSection()).getBandsList()) {
            scaleBand(band, factor);
        }
    }

    private static void scaleBand(JRBand band, double factor) {
        if (band instanceof JRDesignBand) {
            for (JRChild child : band.getChildren()) {
                scaleElement(child, factor);
            }
        }
    }

    private static void scaleElement(JRChild child, double factor) {
        if (!(child instanceof JRDesignElement)) {
            return;
        }
        JRDesignElement element = (JRDesignElement) child;
        // Both edges are scaled from the unscaled values, so elements that touched still touch
        // after rounding. For example, x 100 and width 50 at 0.685 give x 69, right 103 and width
        // 34. The width is at least 1.
        int x = (int) Math.round(element.getX() * factor);
        int right = (int) Math.round((element.getX() + element.getWidth()) * factor);
        element.setX(x);
        element.setWidth(Math.max(1, right - x));
        if (element instanceof JRDesignTextElement && factor < 1) {
            JRDesignTextElement text = (JRDesignTextElement) element;
            Float size = text.getOwnFontsize();
            float current = size != null ? size : 10f;
            // The font moves halfway to the scaled size and is rounded to half points, with a
            // minimum of 6. For example, 10 at 0.685 gives 10 * 1.685 / 2 = 8.425, rounded to 8.5.
            // With no size of its own, 10 is assumed. Fonts are never enlarged.
            text.setFontSize(Math.max(6f, Math.round(current * (1 + factor) / 2 * 2) / 2f));
        }
        if (element instanceof JRDesignFrame) {
            // Frame contents are scaled by the same factor, at any depth.
            for (JRChild inner : ((JRDesignFrame) element).getChildren()) {
                scaleElement(inner, factor);
            }
        }
    }
}

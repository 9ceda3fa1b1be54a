/*
 * Defines a fixed set of report templates and builds their file paths by joining the shared
 * ./template/ directory, the template's base name and an optional layout or type suffix.
 */
package brivomex.jasper;

public class DocumentType {

    public final static String PAGE_A4 = "A4";
    public final static String PAGE_A5 = "A5";
    public final static String PAGE_2A5 = "2A5";
    public final static String PAGE_LETTER = "Letter";

    public static final DocumentType BLANK =
            new DocumentType("Blank", "blank");

    public static final DocumentType NORMAL_A4 =
            new DocumentType("NormalA4", "a4_1i");
    public static final DocumentType NORMAL_A5 =
            new DocumentType("NormalA5", "a5_1i");
    public static final DocumentType TWO_A5 =
            new DocumentType("2A5", "a4_2i_2");

    public static final DocumentType NORMAL_LETTER =
            new DocumentType("NormalLetter", "l_1i");

    public final static int LAYOUT_ONE = 1;
    public final static int LAYOUT_TWO = 2;

    private final String template;
    private final String name;
    private static String templateDir = "./template/";

    /**
     * The constructor is private, so the five constants below are the only instances; id is stored
     * as name.
     */
    private DocumentType(String id, String template) {
        this.name = id;
        this.template = template;
    }

    public String getTemplate() {
        return templateDir + template;
    }

    /**
     * For example, NORMAL_A4.getTemplate(2) gives ./template/a4_1i_2, and the title and bottom
     * variants insert _t_ or _b_, as in ./template/a4_1i_t_2.
     */
    public String getTemplate(int layoutId) {
        return templateDir + template + '_' + layoutId;
    }

    public String getTitleTemplate(int layoutId) {
        return templateDir + template + "_t_" + layoutId;
    }

    public String getBottomTemplate(int layoutId) {
        return templateDir + template + "_b_" + layoutId;
    }

    /**
     * The File variants add a .jasper extension; for example, TWO_A5.getBottomTemplateFile("x")
     * gives ./template/a4_2i_2_b_x.jasper.
     */
    public String getTemplateFile(String type) {
        return templateDir + template + "_" + type + ".jasper";
    }

    public String getTitleTemplateFile(String type) {
        return templateDir + template + "_t_" + type + ".jasper";
    }

    public String getBottomTemplateFile(String type) {
        return templateDir + template + "_b_" + type + ".jasper";
    }

    /**
     * Joins any name to the template directory with no suffix or extension.
     */
    public static String getTemplatePath(String name) {
        return templateDir + name;
    }

}

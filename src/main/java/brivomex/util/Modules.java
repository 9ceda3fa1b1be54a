package brivomex.util;

/**
 * The modules a licence enables, kept as a bit mask. It is stored and sent as its decimal text.
 */
public class Modules {

    private int modules;

    /**
     * No modules.
     */
    public Modules() {
        this.modules = 0;
    }

    /**
     * Parses the stored text; empty or unreadable text means no modules.
     */
    public Modules(String modules) {
        this.modules = parse(modules);
    }

    public int getModules() {
        return modules;
    }

    private static int parse(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Surrounding spaces are ignored. Text outside the int range counts as unreadable and
            // gives no modules rather than an error.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}

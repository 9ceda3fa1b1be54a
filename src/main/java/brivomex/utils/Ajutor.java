package brivomex.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens pages of the help that ships in the program's help folder.
 */
public class Ajutor {

    /**
     * This path is relative to the working directory, not to where the program's files lie.
     */
    private static final String helpPath = "./help/";

    private Ajutor() {
    }

    /**
     * Opens the help page (a file name inside the help folder) with the system's viewer.
     */
    public static void openHelp(String page) throws IOException {
        File file = new File(helpPath + page);
        // A missing page fails here, before any viewer is started.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        // The canonical form gives an absolute file: URI, which openUri needs in order to build a
        // File from it.
        SBDesktop.openUri(file.getCanonicalFile().toURI());
    }
}

/*
 * Case-insensitive file filter for a file chooser: extensions are lowercased once when it is built
 * and compared against the lowercased absolute path.
 */
package brivomex.swingutils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one of the given extensions.
 */
public class ExtensionFileFilter extends FileFilter {

    String description;
    String[] extensions;

    public ExtensionFileFilter(String description, String[] extensions) {
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            this.extensions[i] = extensions[i].toLowerCase();
        }
        // A null description falls back to the first extension, so an empty array with no
        // description fails here.
        this.description = description == null ? this.extensions[0] : description;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String path = file.getAbsolutePath().toLowerCase();
        for (String extension : extensions) {
            // Extensions are given without the dot: "pdf" accepts "Report.PDF" but not "notapdf".
            if (path.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}

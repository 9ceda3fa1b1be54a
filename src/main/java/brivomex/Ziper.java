/*
 * Packs a directory tree into a zip archive and unpacks an archive into a directory, both moving
 * bytes through the shared copy loop. compress walks the tree with the recursive addFolder,
 * writing each directory's entry before its children. extract resolves every entry to a canonical
 * path and refuses any entry that lands outside the destination. Neither method keeps state
 * between calls.
 */
package brivomex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file (backups, exports) and unpacks one back into a folder.
 */
public class Ziper {

    /**
     * Size of the buffer that each copy call allocates; it limits how much is read per step, not
     * how large a file can be.
     */
    private static final int BUFFER_SIZE = 8192;

    private Ziper() {
    }

    /**
     * Zips the folder into zipFile. The entries start with the folder's own name, so extracting
     * into a parent folder recreates it.
     */
    public static void compress(String folderPath, File zipFile) throws IOException {
        File folder = new File(folderPath).getCanonicalFile();
        if (!folder.isDirectory()) {
            throw new IOException("Folder not found: " + folderPath);
        }
        // getAbsoluteFile gives a bare name such as backup.zip a parent, the working directory;
        // without it getParentFile would return null.
        File parent = zipFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addFolder(zos, folder, folder.getName() + "/");
        }
    }

    private static void addFolder(ZipOutputStream zos, File folder, String entryPath) throws IOException {
        // Directory entries end in a slash and carry no data, so an empty folder still appears in
        // the archive.
        zos.putNextEntry(new ZipEntry(entryPath));
        zos.closeEntry();
        File[] children = folder.listFiles();
        // listFiles returns null when the folder cannot be listed; its directory entry stays in
        // the archive and the folder comes out empty.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFolder(zos, child, entryPath + child.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(entryPath + child.getName()));
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * Unpacks every entry of the zip into the destination folder, replacing files that exist.
     * The zip file is closed afterwards.
     */
    public static void extract(ZipFile zipFile, String destinationPath) throws IOException {
        File destination = new File(destinationPath);
        try {
            String root = destination.getCanonicalPath();
            // Appending the separator stops a sibling such as /data/output from passing the prefix
            // test for /data/out; a root that already ends in one, such as /, is used as it is.
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destination, entry.getName()).getCanonicalFile();
                // Example: destination /data/out with entry ../x resolves to /data/x, which is
                // neither the root nor under /data/out/, so extraction stops with this exception.
                if (!target.getPath().equals(root) && !target.getPath().startsWith(rootPrefix)) {
                    throw new IOException("Entry is outside the destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here because an archive need not list a directory entry
                // before the files inside it.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        } finally {
            // Runs even when an entry fails, so the caller must not use zipFile after this call.
            zipFile.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}

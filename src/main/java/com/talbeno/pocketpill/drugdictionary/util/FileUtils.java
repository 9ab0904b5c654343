/*
 * Recursive folder deletion and zip extraction on the local file system.
 */
package com.talbeno.pocketpill.drugdictionary.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Deletes folders and unpacks downloaded zip files.
 */
public class FileUtils {

    /**
     * Deletes the file or the folder with everything in it.
     */
    public static void deleteDir(File dir) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Runs after the children are gone, because a non-empty folder cannot be deleted; a failed
        // delete is ignored.
        dir.delete();
    }

    /**
     * Unpacks every entry of the zip file into the folder, keeping the entries' sub-folders.
     */
    public static void extractFolder(String zipFile, String destFolder) throws IOException {
        File dest = new File(destFolder);
        dest.mkdirs();
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The entry name is a relative path, so an entry named "a/b.txt" is written to
                // destFolder/a/b.txt.
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Zip files may lack directory entries, so each file's parent folders are created
                // here.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                    while ((count = in.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    // Both streams are closed even when the copy fails, and the IOException still
                    // reaches the caller.
                    os.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
